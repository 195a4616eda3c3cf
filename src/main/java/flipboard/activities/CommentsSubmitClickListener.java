/*
 * Sends the comment when the submit view is tapped, by handing off to
 * CommentsActivity.sendComment.
 */
package flipboard.activities;

import android.view.View;

class CommentsSubmitClickListener implements View.OnClickListener {
    private final CommentsActivity activity;

    CommentsSubmitClickListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendComment();
    }
}
