package flipboard.gui.dialog;

import android.content.DialogInterface;

/**
 * Tells the fragment's listener that the negative button was tapped (onNegativeButtonClicked).
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {
    final FLDialogFragment fragment;

    NegativeButtonListener(FLDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.dialogListener != null) {
            fragment.dialogListener.onNegativeButtonClicked(fragment);
        }
    }
}
