/*
 * Forwards a tap on a review action to the adapter's MessageItemClickListener, but only while the
 * action reports itself actionable; otherwise the tap does nothing. The adapter's listener is read
 * at click time, and a null listener also drops the tap.
 */
package com.helpshift.support.messages.adapter;

import android.view.View;

import sdk.core.conversation.messages.models.AdminReviewAction;

class ReviewActionClickListener implements View.OnClickListener {
    final ReviewActionAdapter adapter;
    final AdminReviewAction reviewAction;

    ReviewActionClickListener(ReviewActionAdapter adapter, AdminReviewAction reviewPromptAction) {
        this.adapter = adapter;
        this.reviewAction = reviewPromptAction;
    }

    @Override
    public void onClick(View v) {
        // isActionable is checked on each click, not when the listener is made.
        if (reviewAction.isActionable()) {
            BaseMessageAdapter.MessageItemClickListener listener = adapter.messageItemClickListener;
            if (listener != null) {
                listener.onReviewActionClicked(reviewAction);
            }
        }
    }
}
