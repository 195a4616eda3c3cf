/*
 * Web view client for WebViewActivity: once a page finishes loading, it hides the progress bar,
 * signals that the page is ready and shows the loaded address.
 */
package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import flipboard.model.FeedItem;
import flipboard.util.FeedWebViewClient;

class PageLoadWebViewClient extends FeedWebViewClient {
    final WebViewActivity activity;

    PageLoadWebViewClient(WebViewActivity activity, Context context, FeedItem item) {
        super(context, item);
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // If the progress bar was still visible when the page loaded, get rid of that
        activity.progressBar.setVisibility(View.INVISIBLE);

        // onPageReady is skipped while the overlay view is visible.
        if (activity.overlayView.getVisibility() != View.VISIBLE) {
            activity.onPageReady();
        }
        // Reads the web view's current URL rather than the callback's url argument.
        activity.urlText.setText(activity.webView.getUrl());
    }
}
