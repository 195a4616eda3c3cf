package flipboard.model;

import java.util.Map;

/**
 * One request to the app's API, as the debug request log keeps it.
 */
public class RequestLogEntry {

    public String url;
    public String httpMethod;
    public String flJobId;
    public long startTimeUTC;
    public int statusCode;
    public long responseSizeBytes;
    public boolean finished;
    public Map<String, Object> response;

    public RequestLogEntry() {
    }

    /** True for the URLs of the app's own API (all of its paths start with the API version). */
    public static boolean isFlipboardApiRequest(String url) {
        return url != null && url.contains("/v1/");
    }

    public boolean isFlipboardApiRequest() {
        return isFlipboardApiRequest(url);
    }
}
