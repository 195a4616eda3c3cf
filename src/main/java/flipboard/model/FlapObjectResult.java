package flipboard.model;

/**
 * An answer of the app's API that carries one value: an image URL, a token, a map.
 */
public class FlapObjectResult<T> {

    public boolean success;
    public int code;
    public String errormessage;
    public T result;

    public FlapObjectResult() {
    }
}
