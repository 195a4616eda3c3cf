/*
 * Mirrors web page load progress onto WebViewActivity's progress bar, making the bar visible on
 * each update.
 */
package flipboard.activities;

import android.view.View;
import android.webkit.WebView;

import flipboard.gui.BaseWebChromeClient;

class ProgressChromeClient extends BaseWebChromeClient {
    final WebViewActivity activity;

    ProgressChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (activity.progressBar.getVisibility() != View.VISIBLE) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        // Progress is scaled by 100, so 42 becomes 4200; PageLoadWebViewClient hides the bar when
        // loading ends.
        activity.progressBar.setProgress(progress * 100);
    }
}
