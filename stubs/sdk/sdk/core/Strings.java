package sdk.core;

import flipboard.app.R;

/**
 * Stand-in for the support SDK's resource names (the SDK is not served): the string constants that
 * its conversation adapters use, pointed at the app's one R, flipboard.app.R.
 */
public final class Strings {
    public static final int hs__confirmation_footer_msg = R.string.hs__confirmation_footer_msg;
    public static final int hs__conversation_end_msg = R.string.hs__conversation_end_msg;
    public static final int hs__cr_msg = R.string.hs__cr_msg;
    public static final int hs__review_accepted_message = R.string.hs__review_accepted_message;
    public static final int hs__review_request_message = R.string.hs__review_request_message;

    private Strings() {
    }
}
