package com.helpshift.support.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import sdk.core.conversation.messages.models.AdminReviewAction;

/**
 * Stand-in for the support SDK's adapter of a review prompt's action (the SDK is not served; the
 * first commit has only its click listener, which reads the adapter's click listener). It holds no
 * more than that.
 */
abstract class ReviewActionAdapter extends BaseMessageAdapter<RecyclerView.ViewHolder, AdminReviewAction> {
    ReviewActionAdapter(Context context) {
        super(context);
    }
}
