package flipboard.gui.dialog;

import android.content.DialogInterface;

/**
 * Passes the index of the tapped list item to the fragment's listener as the result.
 */
class ItemListener implements DialogInterface.OnClickListener {
    final FLDialogFragment fragment;

    ItemListener(FLDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.dialogListener != null) {
            fragment.dialogListener.onResult(fragment, which);
        }
    }
}
