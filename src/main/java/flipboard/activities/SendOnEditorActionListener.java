/*
 * Sends the comment when the keyboard's Done action fires and reports it handled; other actions
 * return false, so the default editor handling still runs.
 */
package flipboard.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SendOnEditorActionListener implements TextView.OnEditorActionListener {
    private final CommentsActivity activity;

    SendOnEditorActionListener(CommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            handled = true;
        }
        if (handled) {
            activity.sendComment();
        }
        return handled;
    }
}
