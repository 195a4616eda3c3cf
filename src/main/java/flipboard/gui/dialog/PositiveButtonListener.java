package flipboard.gui.dialog;

import android.content.DialogInterface;

/**
 * Tells the fragment's listener that the positive button was tapped (onPositiveButtonClicked).
 */
class PositiveButtonListener implements DialogInterface.OnClickListener {
    final FLDialogFragment fragment;

    PositiveButtonListener(FLDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.dialogListener != null) {
            fragment.dialogListener.onPositiveButtonClicked(fragment);
        }
    }
}
