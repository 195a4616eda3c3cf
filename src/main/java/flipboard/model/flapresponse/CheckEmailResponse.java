package flipboard.model.flapresponse;

/**
 * Whether an e-mail address is valid, and whether an account uses it.
 */
public class CheckEmailResponse extends FlipboardBaseResponse {

    public boolean valid;
    public boolean exists;
}
