package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdk.core.util.LinkStyles;
import sdk.core.util.LinkUtils;
import sdk.core.conversation.messages.models.AdminGenericAttachment;
import sdk.core.conversation.messages.models.AdminImageAttachment;
import sdk.core.conversation.messages.models.AdminMessage;
import sdk.core.conversation.messages.models.AdminReviewAction;
import sdk.core.conversation.messages.models.AdminReviewRequest;

/**
 * Base for all message adapters.
 *
 * @param <VH> ViewHolder for the adapter.
 * @param <M>  AdminMessage type for this adapter.
 */
public abstract class BaseMessageAdapter<VH extends RecyclerView.ViewHolder, M extends AdminMessage> {
    /**
     * Context to use to access system resources.
     */
    protected Context context;

    /**
     * Receiver to receive events for click on the message child view.
     */
    protected MessageItemClickListener messageItemClickListener;

    /**
     * Kept for subclasses, whose ViewHolder constructors read it to inflate layouts and tint
     * drawables.
     */
    public BaseMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * May be null or replaced at any time. Every click path reads this field when the click
     * happens and checks it for null, so a new listener also applies to views that are already
     * bound.
     */
    public void setMessageItemClickListener(MessageItemClickListener messageItemClickListener) {
        this.messageItemClickListener = messageItemClickListener;
    }

    /**
     * Converts an HTML String into respective Plain Text.
     *
     * @param htmlString the String containing HTML.
     * @return the converted plain text.
     */
    protected String toPlainText(String htmlString) {
        // Newlines become <br/> first because Html.fromHtml turns raw newlines into plain
        // whitespace. For example, "a\nb" still shows "b" on its own line. Markup is stripped and
        // entities are decoded. A null htmlString throws NullPointerException.
        return Html.fromHtml(htmlString.replace("\n", "<br/>")).toString();
    }

    /**
     * Makes links in the text clickable in two passes over the text already set on the view. The
     * second pass adds links matching the LinkStyles pattern. Both passes send clicks to the same
     * listener.
     */
    protected void applyLinks(TextView messageText, LinkUtils.LinkClickListener linkClickListener) {
        LinkUtils.addLinks(messageText, 15, linkClickListener);
        LinkUtils.addPatternLinks(messageText, LinkStyles.getLinkPattern(), null, null, null, linkClickListener);
    }

    /**
     * Uses GONE rather than INVISIBLE so that a hidden view takes no space in the bubble.
     */
    protected void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new ViewHolder instance for the layout.
     *
     * @param parent the parent ViewGroup to which the new View will be attached to.
     * @return the ViewHolder attached to this adapter
     */
    public abstract VH onCreateViewHolder(ViewGroup parent);

    /**
     * Binds the data to the ViewHolder.
     *
     * @param holder    the ViewHolder which will display this view.
     * @param message   the AdminMessage model object.
     */
    public abstract void onBindViewHolder(VH holder, M message);

    /**
     * Receives all the click events of the children of this message.
     */
    public interface MessageItemClickListener {
        /**
         * Called when this message received a context menu create event.
         *
         * @param menu The context menu that is being built
         * @param v The view for which the context menu is being built
         */
        void onContextMenuCreated(ContextMenu menu, View v);

        /**
         * Called when image attachment being sent by the admin is clicked.
         *
         * @param attachment the attachment that is received.
         */
        void onImageAttachmentClicked(AdminImageAttachment attachment);

        /**
         * Called when generic attachment being sent by the admin is clicked.
         *
         * @param attachment the attachment that is received.
         */
        void onGenericAttachmentClicked(AdminGenericAttachment attachment);

        /**
         * Called when review request being sent by the admin is clicked.
         *
         * @param reviewRequest the request that is received.
         */
        void onReviewRequestClicked(AdminReviewRequest reviewRequest);

        /**
         * Called when review action being sent by the admin is clicked.
         *
         * @param reviewAction the action that is received.
         */
        void onReviewActionClicked(AdminReviewAction reviewAction);

        void onMessageResent(int position);

        /**
         * Called when a link in admin message is clicked
         *
         * @param url of the link.
         */
        void onMessageLinkClicked(String url);
    }
}
