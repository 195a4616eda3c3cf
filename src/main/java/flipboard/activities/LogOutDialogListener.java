package flipboard.activities;

import android.app.Activity;

import android.support.v4.app.DialogFragment;
import flipboard.gui.dialog.DialogFragmentListenerAdapter;

/**
 * The sign-out confirmation of LogOutActivity: the positive button reports RESULT_OK, and the
 * activity closes however the dialog goes away.
 */
class LogOutDialogListener extends DialogFragmentListenerAdapter {
    private final LogOutActivity activity;

    LogOutDialogListener(LogOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveButtonClicked(DialogFragment source) {
        activity.setResult(Activity.RESULT_OK);
    }

    @Override
    public void onDismissed(DialogFragment source) {
        activity.finish();
    }
}
