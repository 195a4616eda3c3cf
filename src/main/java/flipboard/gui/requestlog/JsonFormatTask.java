/*
 * Builds a text report of the fragment's request log entry on a background thread, then shows it
 * in the text view on the main thread. The entry is read when the task runs, not when it is
 * created, and a null entry yields empty text.
 */
package flipboard.gui.requestlog;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;

import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;

/**
 * Formats a logged request in the background (its address, method, status, size and the response
 * as indented JSON) and shows the result in the text view.
 */
class JsonFormatTask extends AsyncTask<Void, Void, String> {
    final RequestLogEntryFragment fragment;
    final FLTextView textView;

    JsonFormatTask(RequestLogEntryFragment fragment, FLTextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    protected String doInBackground(Void... params) {
        RequestLogEntry entry = fragment.entry;
        if (entry == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // A null method is shown as GET.
        text.append(entry.httpMethod != null ? entry.httpMethod : "GET").append(' ').append(entry.url).append('\n');
        text.append("status: ").append(entry.statusCode)
                .append(", bytes: ").append(entry.responseSizeBytes)
                .append(entry.finished ? "" : " (unfinished)").append("\n\n");
        if (entry.response != null) {
            text.append(new GsonBuilder().setPrettyPrinting().create().toJson(entry.response));
        }
        return text.toString();
    }

    @Override
    protected void onPostExecute(String formatted) {
        textView.setText(formatted);
    }
}
