package sdk.core;

import flipboard.app.R;

/**
 * Stand-in for the support SDK's resource names (the SDK is not served): the layout constants that
 * its conversation adapters use, pointed at the app's one R, flipboard.app.R.
 */
public final class Layouts {
    public static final int hs__messages_list_footer = R.layout.hs__messages_list_footer;
    public static final int hs__msg_agent_typing = R.layout.hs__msg_agent_typing;
    public static final int hs__msg_attachment_generic = R.layout.hs__msg_attachment_generic;
    public static final int hs__msg_attachment_image = R.layout.hs__msg_attachment_image;
    public static final int hs__msg_review_accepted = R.layout.hs__msg_review_accepted;
    public static final int hs__msg_review_request = R.layout.hs__msg_review_request;
    public static final int hs__msg_txt_admin = R.layout.hs__msg_txt_admin;

    private Layouts() {
    }
}
