/*
 * Shows a fixed message saying the conversation was resolved, reusing the admin text bubble
 * layout. onCreateViewHolder inflates the layout, and the holder constructor looks up the text and
 * date views and tints the bubble. onBindViewHolder sets the same string resource for every
 * message; only the date comes from the message itself. No links or click listeners are attached.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.Strings;
import sdk.core.conversation.messages.models.AdminConversationResolvedMessage;
import com.helpshift.support.util.ViewTintUtils;

class ConversationResolvedAdapter extends BaseMessageAdapter<ConversationResolvedAdapter.ViewHolder, AdminConversationResolvedMessage> {

    ConversationResolvedAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.hs__msg_txt_admin, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, AdminConversationResolvedMessage message) {
        // setText is given a string resource id, so the text is resolved from resources and the
        // message's own content is not shown.
        holder.messageText.setText(Strings.hs__cr_msg);
        holder.dateText.setText(message.getDisplayedDate());
    }

    /**
     * Provides a reference for the views for a message item
     */
    protected final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(Ids.admin_message_text);
            dateText = (TextView) itemView.findViewById(Ids.admin_date_text);

            // Tinting runs in the constructor, once per inflated view rather than on every bind;
            // the inner class uses the outer adapter's context.
            Drawable cursor = itemView.findViewById(Ids.admin_message_container).getBackground();
            ViewTintUtils.tintMessageBubble(context, cursor);
        }
    }
}
