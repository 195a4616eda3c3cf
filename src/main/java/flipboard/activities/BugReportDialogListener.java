/*
 * Handles the two buttons of the dialog shown for a prepared bug report issue. Both buttons
 * dismiss the dialog first. The positive button hands the issue and its screenshot, section,
 * attachments and log files to the activity for upload. The negative button reopens the report
 * form with that same data.
 */
package flipboard.activities;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;
import flipboard.service.JiraClient;
import flipboard.service.Section;

import java.util.List;

class BugReportDialogListener extends DialogFragmentListenerAdapter {

    final FlipboardActivity activity;

    final JiraClient.Issue issue;

    final Uri screenshotUri;

    final Section section;

    /**
     * Raw lists that are passed on to the activity without being read here.
     */
    final List attachments;

    final List logFiles;

    BugReportDialogListener(final FlipboardActivity activity, final JiraClient.Issue issue, final Uri screenshotUri, final Section section, final List attachments, final List logFiles) {
        super();
        this.activity = activity;
        this.issue = issue;
        this.screenshotUri = screenshotUri;
        this.section = section;
        this.attachments = attachments;
        this.logFiles = logFiles;
    }

    @Override
    public void onNegativeButtonClicked(final DialogFragment dialog) {
        dialog.dismiss();
        // Opens a new report dialog with the same screenshot, section, attachments and logs,
        // filled in from the issue so it can be edited.
        FlipboardActivity.showReportIssueDialog(this.activity, this.screenshotUri, this.section, this.attachments, this.logFiles, this.issue);
    }

    @Override
    public void onPositiveButtonClicked(final DialogFragment dialog) {
        dialog.dismiss();
        this.activity.uploadIssue(this.issue, this.screenshotUri, this.section, this.attachments, this.logFiles);
    }
}
