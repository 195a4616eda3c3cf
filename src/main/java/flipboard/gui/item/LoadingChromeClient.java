/*
 * WebChromeClient that mirrors the WebView's load progress onto the detail view's progress bar and
 * loading indicator.
 */
package flipboard.gui.item;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import flipboard.model.FeedItem;

/**
 * Shows the page's load progress on the detail view: the indicator stays up until the page is
 * fully loaded.
 */
class LoadingChromeClient extends WebChromeClient {
    final WebDetailView detailView;
    final FeedItem item;

    LoadingChromeClient(WebDetailView detailView, FeedItem item) {
        this.detailView = detailView;
        this.item = item;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (detailView.progressBar != null) {
            detailView.progressBar.setProgress(newProgress);
        }
        // Any value below 100 shows the indicator again, so 40 shows it. Only 100 hides the bar
        // and the indicator, each checked for null first.
        if (newProgress < 100) {
            detailView.showLoadingIndicator();
        } else {
            if (detailView.progressBar != null) {
                detailView.progressBar.setVisibility(View.GONE);
            }
            if (detailView.loadingIndicator != null) {
                detailView.loadingIndicator.setVisibility(View.GONE);
            }
        }
    }
}
