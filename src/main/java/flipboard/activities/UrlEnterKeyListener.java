/*
 * Loads the URL typed into the web view activity's field when Enter is pressed, then hides the
 * keyboard.
 */
package flipboard.activities;

import android.view.KeyEvent;
import android.view.View;

import app.ui.ActivityUtils;

class UrlEnterKeyListener implements View.OnKeyListener {
    final WebViewActivity activity;

    UrlEnterKeyListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String url = activity.urlField.getText().toString();
            // One Enter press sends both a down and an up event. Only a down event with non-empty
            // text loads the page, but both events are consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN && url.length() != 0) {
                activity.loadUrl(url);
                ActivityUtils.hideKeyboard(activity);
            }
            return true; // handled
        }
        return false;
    }
}
