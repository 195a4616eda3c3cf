package flipboard.model;

/**
 * A viewability verification script an ad asks to be measured with.
 */
public class VendorVerification {

    public String vendor;
    public String javascriptResourceUrl;
    public String verificationParameters;
}
