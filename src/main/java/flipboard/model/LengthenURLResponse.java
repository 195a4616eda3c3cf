package flipboard.model;

/**
 * The long URL a short link stands for.
 */
public class LengthenURLResponse {

    public boolean success;
    public Result result;

    /** The lengthened link. */
    public static class Result {
        public String url;
    }
}
