/*
 * Builds the content view of the issue-report dialog by inflating the report_issue layout and
 * restoring it with the stored uri and issue. The flag passed to restore is true only when the
 * hosting activity's section title is exactly "AML".
 */
package flipboard.activities;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.ReportIssueView;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.service.JiraClient;

final class ReportIssueViewProvider implements AlertDialogFragment.ViewProvider {
    final Uri uri;
    final JiraClient.Issue issue;

    ReportIssueViewProvider(Uri uri, JiraClient.Issue issue) {
        this.uri = uri;
        this.issue = issue;
    }

    @Override
    public View create(Context context) {
        ReportIssueView reportIssueView = (ReportIssueView)View.inflate(context, R.layout.report_issue, null);
        // Assumes the dialog's context is a FlipboardActivity; any other context makes this cast
        // throw ClassCastException.
        String magazineTitle = ((FlipboardActivity)context).getSectionTitle();
        reportIssueView.restore(uri, "AML".equals(magazineTitle), issue);
        return reportIssueView;
    }
}
