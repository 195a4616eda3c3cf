/*
 * Activity with no layout of its own that shows a sign-out confirmation dialog as soon as it is
 * created. LogOutDialogListener, given this activity, handles the user's choice.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import app.ui.StringFormatter;
import flipboard.gui.dialog.AlertDialogFragment;

/**
 * Uses a dialog to request confirmation to log out.
 */
public class LogOutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that leaving without confirming reports a cancel unless a later setResult
        // replaces it.
        setResult(RESULT_CANCELED);
        final AlertDialogFragment dialog = new AlertDialogFragment();
        // The title format string is filled with the name "Flipboard".
        String title = StringFormatter.format(getString(R.string.confirm_sign_out_title_format), "Flipboard");
        dialog.setTitle(title);
        dialog.setPositiveText(R.string.sign_out);
        dialog.setNegativeText(R.string.cancel_button);
        dialog.setMessage(R.string.confirm_sign_out_msg_flipboard);
        dialog.setDialogListener(new LogOutDialogListener(this));
        dialog.show(getDialogFragmentManager(), "sign_out");
    }

    @Override
    public String getScreenName() {
        return "logout";
    }
}
