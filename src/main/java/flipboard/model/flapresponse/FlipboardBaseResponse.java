package flipboard.model.flapresponse;

/**
 * The fields every answer of the app's API has.
 */
public class FlipboardBaseResponse {

    public boolean success;
    public int errorcode;
    public String errormessage;
}
