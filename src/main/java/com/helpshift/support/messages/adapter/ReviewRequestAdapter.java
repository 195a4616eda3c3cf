/*
 * Shows an admin's request for a review with a fixed message, its date and a review button.
 * onBindViewHolder hides the button once the request is answered. It attaches a
 * ReviewRequestClickListener only while the request's isReviewButtonClickable flag is set, so a
 * visible button can still ignore taps. Taps reach the MessageItemClickListener with the bound
 * request, and the bubble is tinted once, when the holder is built.
 */
package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import sdk.core.Ids;
import sdk.core.Layouts;
import sdk.core.Strings;
import sdk.core.conversation.messages.models.AdminReviewRequest;
import com.helpshift.support.util.ViewTintUtils;

public class ReviewRequestAdapter extends BaseMessageAdapter<ReviewRequestAdapter.ViewHolder, AdminReviewRequest> {

    public ReviewRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.hs__msg_review_request, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, AdminReviewRequest reviewRequest) {

        holder.messageText.setText(Strings.hs__review_request_message);
        holder.dateText.setText(reviewRequest.getDisplayedDate());

        // Visibility and clickability come from two separate flags. For example, an unanswered
        // request whose clickable flag is false shows the button, but tapping it does nothing.
        if (reviewRequest.isAnswered) {
            holder.button.setVisibility(View.GONE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
        }

        // The listener is cleared in the other branch, so a recycled holder does not keep firing
        // for a request it showed earlier.
        if (reviewRequest.isReviewButtonClickable) {
            holder.button.setOnClickListener(new ReviewRequestClickListener(this, reviewRequest));
        } else {
            holder.button.setOnClickListener(null);
        }
    }

    /**
     * Provides a reference for the views for a message item
     */
    protected final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final Button button;
        final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);

            messageText = (TextView) itemView.findViewById(Ids.review_request_message);
            button = (Button) itemView.findViewById(Ids.review_request_button);
            dateText = (TextView) itemView.findViewById(Ids.review_request_date);

            Drawable bubbleBg = itemView.findViewById(Ids.review_request_message_container).getBackground();
            ViewTintUtils.tintMessageBubble(context, bubbleBg);
        }
    }
}
