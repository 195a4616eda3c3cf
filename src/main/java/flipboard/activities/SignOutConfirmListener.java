/*
 * Confirms sign-out: closes the dialog, signs the given user out through the activity's
 * FlipboardManager, sets result code 10 on the activity and finishes it.
 */
package flipboard.activities;

import android.content.DialogInterface;

class SignOutConfirmListener implements android.content.DialogInterface.OnClickListener {
    private final String userId;
    private final ReadLaterSignOutActivity activity;

    SignOutConfirmListener(ReadLaterSignOutActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialogSafely(dialog);
        activity.flipboardManager.signOut(userId);
        activity.setResult(10);
        activity.finish();
    }
}
