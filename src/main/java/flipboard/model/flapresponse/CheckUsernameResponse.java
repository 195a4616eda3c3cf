package flipboard.model.flapresponse;

/**
 * Whether a username is still free.
 */
public class CheckUsernameResponse extends FlipboardBaseResponse {

    public String username;
    public boolean available;
}
