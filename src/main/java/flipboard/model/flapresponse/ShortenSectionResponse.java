package flipboard.model.flapresponse;

/**
 * A short link for a section, with the section's permanent link.
 */
public class ShortenSectionResponse extends FlipboardBaseResponse {

    public String result;
    public String permalink;
}
