/*
 * Handles the two buttons of the issue-report dialog. The negative button does not close the
 * report. It opens a confirmation dialog and gives that dialog's listener both this listener and
 * the report dialog, so choosing discard can close both. The positive button asks the dialog's
 * ReportIssueView to build an issue. It uploads only when an issue comes back, handing it to the
 * activity together with the stored uri, section, attachments and extras.
 */
package flipboard.activities;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.app.R;
import flipboard.gui.ReportIssueView;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.dialog.DialogFragmentListenerAdapter;
import flipboard.service.JiraClient;
import flipboard.service.Section;

import java.util.List;

final class ReportIssueDialogListener extends DialogFragmentListenerAdapter {
    final Uri uri;
    final Section section;
    final List attachments;
    final List extras;

    ReportIssueDialogListener(Uri uri, Section section, List attachments, List extras) {
        this.uri = uri;
        this.section = section;
        this.attachments = attachments;
        this.extras = extras;
    }

    @Override
    public void onNegativeButtonClicked(DialogFragment dialog) {
        AlertDialogFragment a = new AlertDialogFragment();
        a.setTitle(R.string.report_issue_onback_title);
        a.setMessage(R.string.report_issue_onback_message);
        // Touching outside and the back button are both disabled, so the confirmation closes only
        // through one of its two buttons.
        a.setCanceledOnTouchOutside(false);
        a.setPositiveText(R.string.report_issue_discard);
        a.setNegativeText(R.string.report_issue_stay);
        a.setCancelable(false);
        a.setDialogListener(new ReportDiscardDialogListener(this, dialog));
        a.show(dialog.getActivity().getSupportFragmentManager(), "issue_confirm_discard");
    }

    @Override
    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
        AlertDialogFragment dialog = (AlertDialogFragment)dialogFragment;
        ReportIssueView reportIssueView = (ReportIssueView)dialog.getCustomView();
        JiraClient.Issue i = reportIssueView.buildIssue();
        // A null issue leaves the report dialog showing and uploads nothing.
        if( i != null) {
            dialog.dismiss();
            dialog.getFLActivity().uploadIssue(i, uri, section, attachments, extras);
        }
    }
}
