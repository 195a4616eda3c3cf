/*
 * Events a dialog fragment can report to its owner; FLDialogFragment forwards its own cancel and
 * dismiss to onCancelled and onDismissed.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

public interface DialogFragmentListener {
    void onShown(DialogFragment source);

    void onCancelled(DialogFragment source);

    void onDismissed(DialogFragment source);

    void onResult(DialogFragment source, int result);

    void onNegativeButtonClicked(DialogFragment source);

    void onPositiveButtonClicked(DialogFragment source);
}
