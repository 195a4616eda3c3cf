package flipboard.activities;

import android.support.v4.app.DialogFragment;

import com.mattprecious.telescope.TelescopeLayout;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;

class ReportDiscardDialogListener extends DialogFragmentListenerAdapter {
    final ReportIssueDialogListener owner;
    final DialogFragment dialog;

    ReportDiscardDialogListener(ReportIssueDialogListener owner, DialogFragment dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * The negative-button callback dismisses only on this confirmation dialog.
     */
    @Override
    public void onNegativeButtonClicked(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    /**
     * The positive-button callback also dismisses the report dialog this confirmation was shown for.
     */
    @Override
    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        dialog.dismiss();
        TelescopeLayout.cleanUp(dialogFragment.getActivity());
    }
}
