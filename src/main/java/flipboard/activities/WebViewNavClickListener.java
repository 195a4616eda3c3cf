/*
 * Forwards clicks on its view to the web view activity's navigation handler.
 */
package flipboard.activities;

import android.view.View;

class WebViewNavClickListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewNavClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNavigationClicked();
    }
}
