package flipboard.service;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.LoadingDialog;

/**
 * The blocking "loading" dialog shown while a service sign-in is sent to the server.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** Shows the loading dialog under the tag "loading"; nothing when the activity is gone. */
    public static void showLoading(FlipboardActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog();
        dialog.setMessage(R.string.loading);
        dialog.setBlocking(true);
        dialog.show(activity, "loading");
    }

    /** Dismisses the dialog that the activity shows under the tag, if any. */
    public static void dismissDialog(FlipboardActivity activity, String tag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
