package flipboard.gui.dialog;

import android.content.DialogInterface;

/**
 * Tells the fragment's listener that the neutral button was tapped (onShown).
 */
class NeutralButtonListener implements DialogInterface.OnClickListener {
    final FLDialogFragment fragment;

    NeutralButtonListener(FLDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.dialogListener != null) {
            fragment.dialogListener.onShown(fragment);
        }
    }
}
