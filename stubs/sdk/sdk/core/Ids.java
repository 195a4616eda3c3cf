/*
 * Gives each view id under its own name the same int value as the field of that name in the app's
 * R.id, so code that reads these constants finds the app's views; the private constructor keeps
 * the class from being instantiated.
 */
package sdk.core;

import flipboard.app.R;

/**
 * Stand-in for the support SDK's resource names (the SDK is not served): the id constants that
 * its conversation adapters use, pointed at the app's one R, flipboard.app.R.
 */
public final class Ids {
    public static final int admin_attachment_imageview = R.id.admin_attachment_imageview;
    public static final int admin_date_text = R.id.admin_date_text;
    public static final int admin_message = R.id.admin_message;
    public static final int admin_message_container = R.id.admin_message_container;
    public static final int admin_message_text = R.id.admin_message_text;
    public static final int agent_typing_container = R.id.agent_typing_container;
    public static final int attachment_date = R.id.attachment_date;
    public static final int attachment_file_name = R.id.attachment_file_name;
    public static final int attachment_file_size = R.id.attachment_file_size;
    public static final int attachment_icon = R.id.attachment_icon;
    public static final int csat_view_layout = R.id.csat_view_layout;
    public static final int date = R.id.date;
    public static final int download_attachment_progressbar = R.id.download_attachment_progressbar;
    public static final int download_button = R.id.download_button;
    public static final int download_button_ring = R.id.download_button_ring;
    public static final int download_icon = R.id.download_icon;
    public static final int download_progressbar_container = R.id.download_progressbar_container;
    public static final int footer_message = R.id.footer_message;
    public static final int hs__new_conversation = R.id.hs__new_conversation;
    public static final int hs__new_conversation_btn = R.id.hs__new_conversation_btn;
    public static final int issue_archival_message_view_stub = R.id.issue_archival_message_view_stub;
    public static final int progress = R.id.progress;
    public static final int review_accepted_date = R.id.review_accepted_date;
    public static final int review_accepted_message = R.id.review_accepted_message;
    public static final int review_accepted_message_container = R.id.review_accepted_message_container;
    public static final int review_request_button = R.id.review_request_button;
    public static final int review_request_date = R.id.review_request_date;
    public static final int review_request_message = R.id.review_request_message;
    public static final int review_request_message_container = R.id.review_request_message_container;

    private Ids() {
    }
}
