package flipboard.model.flapresponse;

/**
 * A short link for a URL.
 */
public class ShortenURLResponse extends FlipboardBaseResponse {

    public String result;
}
