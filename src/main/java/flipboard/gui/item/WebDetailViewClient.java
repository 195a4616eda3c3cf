package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import flipboard.model.FeedItem;
import flipboard.util.FeedWebViewClient;

/**
 * Web client of the detail view: keeps the view's current url and loading indicator up to date,
 * and closes the screen when the very first page was handed to another app.
 */
class WebDetailViewClient extends FeedWebViewClient {
    final WebDetailView detailView;
    final Activity activity;

    WebDetailViewClient(WebDetailView detailView, Context context, FeedItem item, Activity activity) {
        super(context, item);
        this.detailView = detailView;
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        detailView.currentUrl = url;
        detailView.showLoadingIndicator();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (detailView.loadingIndicator != null) {
            detailView.loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHistoryLoaded(int forwardHistoryLength) {
        detailView.historyBaseSize = forwardHistoryLength;
    }

    @Override
    public void onExternalNavigation() {
        // Nothing was shown here, so the empty screen is closed.
        activity.finish();
    }
}
