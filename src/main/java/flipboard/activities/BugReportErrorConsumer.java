/*
 * Error handler for an RxJava bug report upload. Each failure goes to the crash reporter, and then
 * the activity's failure dialog opens with the same issue, screenshot, section, attachments and
 * logs.
 */
package flipboard.activities;

import android.net.Uri;

import flipboard.service.JiraClient;
import flipboard.service.Section;
import flipboard.util.CrashReporter;

import io.reactivex.functions.Consumer;

import java.util.List;

class BugReportErrorConsumer implements Consumer<Throwable> {

    final FlipboardActivity activity;

    final JiraClient.Issue issue;

    final Uri screenshotUri;

    final Section section;

    final List attachments;

    final List logFiles;

    BugReportErrorConsumer(final FlipboardActivity activity, final JiraClient.Issue issue, final Uri screenshotUri, final Section section, final List attachments, final List logFiles) {
        super();
        this.activity = activity;
        this.issue = issue;
        this.screenshotUri = screenshotUri;
        this.section = section;
        this.attachments = attachments;
        this.logFiles = logFiles;
    }

    @Override
    public void accept(final Throwable t) {
        // Wrapping keeps the original throwable as the cause and adds a message naming the failed
        // step; null is passed as the second argument.
        CrashReporter.reportCrash(new RuntimeException("Failed to upload bug report", t), null);
        this.activity.showIssueFailureDialog(this.issue, this.screenshotUri, this.section, this.attachments, this.logFiles);
    }
}
