package flipboard.gui.dialog;

import android.content.DialogInterface;

/**
 * Passes the index of the picked single-choice item to the fragment's listener as the result.
 */
class SingleChoiceItemListener implements DialogInterface.OnClickListener {
    final FLDialogFragment fragment;

    SingleChoiceItemListener(FLDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.dialogListener != null) {
            fragment.dialogListener.onResult(fragment, which);
        }
    }
}
