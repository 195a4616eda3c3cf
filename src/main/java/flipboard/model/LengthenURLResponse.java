package flipboard.model;

/**
 * The long URL a short link stands for.
 */
public class LengthenURLResponse {

    public boolean success;
    public Result result;

    /** The answer as JSON, as it is kept until first launch opens the link. */
    @Override
    public String toString() {
        return app.json.GsonHelper.toJson(this);
    }

    /** The lengthened link. */
    public static class Result {
        public String url;
    }
}
