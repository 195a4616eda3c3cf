/*
 * Dialog button handler for ReadLaterSignOutActivity that closes the dialog through the activity's
 * dismissDialogSafely rather than dismissing it directly.
 */
package flipboard.activities;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
    private final ReadLaterSignOutActivity activity;

    DialogDismissListener(ReadLaterSignOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialogSafely(dialog);
    }
}
