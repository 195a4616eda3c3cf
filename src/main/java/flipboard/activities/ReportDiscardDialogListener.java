package flipboard.activities;

import android.support.v4.app.i_2;

import com.mattprecious.telescope.e_2;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;

class ReportDiscardDialogListener extends DialogFragmentListenerAdapter {
    final ReportIssueDialogListener owner;
    final i_2 dialog;

    ReportDiscardDialogListener(ReportIssueDialogListener owner, i_2 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * The resumed callback calls Aa only on this confirmation dialog.
     */
    @Override
    public void onResumed(i_2 dialogFragment) {
        dialogFragment.Aa();
    }

    /**
     * The paused callback also calls Aa on the report dialog this confirmation was shown for.
     */
    @Override
    public void onPaused(i_2 dialogFragment) {
        dialogFragment.Aa();
        dialog.Aa();
        e_2.a(dialogFragment.s());
    }
}
