package flipboard.activities;

import android.view.View;

import app.json.GsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes an object to indented JSON off the main thread, then shows it in the explorer's
 * text view in place of the progress bar.
 */
class ShowJsonTask implements Runnable {
    final JsonExplorerActivity activity;
    final Object object;

    ShowJsonTask(JsonExplorerActivity activity, Object object) {
        this.activity = activity;
        this.object = object;
    }

    @Override
    public void run() {
        String json = GsonHelper.toJson(object);
        try {
            json = new JSONObject(json).toString(2);
        } catch (JSONException e) {
            // Not a JSON object (e.g. null or an array): the compact form is shown as it is.
        }
        final String text = json;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.jsonView.setText(text);
                activity.jsonView.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
            }
        });
    }
}
