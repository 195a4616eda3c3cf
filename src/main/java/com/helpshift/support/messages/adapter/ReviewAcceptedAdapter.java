/*
 * Shows a fixed confirmation that a review request was accepted. onCreateViewHolder inflates its
 * own layout, and the holder constructor looks up the text and date views and tints the bubble
 * once. onBindViewHolder sets the same string resource for every message, plus that message's
 * displayed date. No listener or link handling is attached, so the row is display-only.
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
import sdk.core.conversation.messages.models.AdminReviewAcceptedMessage;
import com.helpshift.support.util.ViewTintUtils;

public class ReviewAcceptedAdapter extends BaseMessageAdapter<ReviewAcceptedAdapter.ViewHolder, AdminReviewAcceptedMessage> {

    public ReviewAcceptedAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.hs__msg_review_accepted, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, AdminReviewAcceptedMessage message) {
        // A string resource id is passed, so the text comes from resources and nothing from the
        // message is shown except the date.
        holder.messageText.setText(Strings.hs__review_accepted_message);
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
            messageText = (TextView) itemView.findViewById(Ids.review_accepted_message);
            dateText = (TextView) itemView.findViewById(Ids.review_accepted_date);

            // Tinting happens in the constructor, once per inflated view rather than on each bind,
            // using the outer adapter's context.
            Drawable cursor = itemView.findViewById(Ids.review_accepted_message_container).getBackground();
            ViewTintUtils.tintMessageBubble(context, cursor);
        }
    }
}
