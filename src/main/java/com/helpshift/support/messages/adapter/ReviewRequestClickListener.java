/*
 * Forwards a tap on the review request button to the adapter's MessageItemClickListener, along
 * with the request it was made for. It does no state check of its own; the adapter installs it
 * only while the request is clickable. The listener is read at click time, and a null listener
 * drops the tap.
 */
package com.helpshift.support.messages.adapter;

import android.view.View;

import sdk.core.conversation.messages.models.AdminReviewRequest;

class ReviewRequestClickListener implements View.OnClickListener {
    final ReviewRequestAdapter adapter;
    final AdminReviewRequest reviewRequest;

    ReviewRequestClickListener(ReviewRequestAdapter adapter, AdminReviewRequest reviewRequest) {
        this.adapter = adapter;
        this.reviewRequest = reviewRequest;
    }

    @Override
    public void onClick(View v) {
        BaseMessageAdapter.MessageItemClickListener listener = adapter.messageItemClickListener;
        if (listener != null) {
            listener.onReviewRequestClicked(reviewRequest);
        }
    }
}
