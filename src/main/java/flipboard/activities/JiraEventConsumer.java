/*
 * Success handler for issue creation. It always opens the activity's success dialog with the new
 * issue key, the report title and the screenshot URI; only the message differs. When the
 * screenshot was not uploaded, the message also carries the event's screenshot error text.
 * Otherwise it names just the issue key and the user.
 */
package flipboard.activities;

import android.net.Uri;

import app.ui.StringFormatter;
import flipboard.service.JiraClient;

import io.reactivex.functions.Consumer;

class JiraEventConsumer implements Consumer<JiraClient.JiraEvent> {

    final FlipboardActivity activity;

    final String title;

    final Uri screenshotUri;

    JiraEventConsumer(final FlipboardActivity activity, final String title, final Uri screenshotUri) {
        super();
        this.activity = activity;
        this.title = title;
        this.screenshotUri = screenshotUri;
    }

    @Override
    public void accept(final JiraClient.JiraEvent jiraEvent) {
        if (jiraEvent.screenshotUploaded) {
            this.activity.showIssueSuccessDialog(jiraEvent.issueKey, this.title, this.screenshotUri, StringFormatter.format("Created issue with id %s as user %s", jiraEvent.issueKey, jiraEvent.user));
        }
        else {
            this.activity.showIssueSuccessDialog(jiraEvent.issueKey, this.title, this.screenshotUri, StringFormatter.format("Created issue with id %s as user %s. No screenshot uploaded because %s", jiraEvent.issueKey, jiraEvent.user, jiraEvent.screenshotError));
        }
    }
}
