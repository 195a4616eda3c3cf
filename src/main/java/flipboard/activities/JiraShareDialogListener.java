/*
 * Handles the option list of the dialog shown after an issue is created. Option 0 copies a link
 * built from the issue key and shows a toast, leaving the dialog open. Option 1 builds a
 * plain-text send intent with the key and title, attaches the screenshot when it can, dismisses
 * the dialog and opens a chooser. Any other index is ignored.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import flipboard.app.R.string;
import app.ui.ActivityUtils;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.dialog.DialogFragmentListenerAdapter;

import java.io.File;

class JiraShareDialogListener extends DialogFragmentListenerAdapter {

    final FlipboardActivity activity;

    final String jiraKey;

    final String title;

    final Uri screenshotUri;

    /**
     * The dialog fragment whose context is used to build the file URI; the dialog passed to
     * onResult serves the other steps.
     */
    final AlertDialogFragment host;

    JiraShareDialogListener(final FlipboardActivity activity, final String jiraKey, final String title, final Uri screenshotUri, final AlertDialogFragment host) {
        super();
        this.activity = activity;
        this.jiraKey = jiraKey;
        this.title = title;
        this.screenshotUri = screenshotUri;
        this.host = host;
    }

    @Override
    public void onResult(final DialogFragment dialog, final int n) {
        switch (n) {
            case 0: {
                // Copy the issue link
                ActivityUtils.copyToClipboard(dialog.getActivity(), "https://tracker.example/browse/" + this.jiraKey);
                Toast.makeText(dialog.getActivity(), "The link has been copied!", 0).show();
                break;
            }
            case 1: {
                // Share the issue by e-mail, with the screenshot attached when available
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "[JIRA](" + this.jiraKey + ") " + this.title);
                intent.putExtra("android.intent.extra.TEXT", this.title + "\nhttps://tracker.example/browse/" + this.jiraKey);
                // The attachment needs both mounted external storage and a screenshot URI; without
                // either, only text is sent. The URI's path is wrapped in a File and turned into a
                // content URI under the share_file_provider_authorities authority, so the
                // receiving app can read it.
                if ("mounted".equals(Environment.getExternalStorageState()) && this.screenshotUri != null) {
                    final Context context = this.host.getContext();
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, context.getResources().getString(string.share_file_provider_authorities), new File(this.screenshotUri.getPath())));
                }
                dialog.dismiss();
                this.activity.startActivity(Intent.createChooser(intent, "Send email..."));
                break;
            }
            default: {
                break;
            }
        }
    }
}
