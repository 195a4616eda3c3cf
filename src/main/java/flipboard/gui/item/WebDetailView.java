/*
 * Hosts a web view that shows an item's source page in the detail screen. The item constructor
 * inflates the tablet or phone layout, and only sets up and loads the web view when the item is
 * not a status and has a URL, preferring the AMP URL for AMP items; the second constructor always
 * sets up the web view but loads nothing. Loads go through loadUrl, which records currentUrl, and
 * goBack walks web history with a debounce, telling the content-change listener when it returns to
 * the first page.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import flipboard.app.R;

import flipboard.activities.DetailActivity;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.ValidClickableItem;
import flipboard.model.ValidItem;
import flipboard.model.ValidItemConverterKt;
import flipboard.service.FlipboardManager;
import flipboard.util.FeedWebViewClient;
import flipboard.util.FeedWebViewClient.UrlContentChange;
import flipboard.util.FlipLogger;
import flipboard.util.FlipboardUtils;

public class WebDetailView extends FrameLayout {
    private static final FlipLogger LOG = FlipLogger.getLogger("webdetailview");
    /**
     * Read once when the class loads, so layout and toolbar choices follow the device type at that
     * time.
     */
    private static final boolean isTablet = FlipboardManager.getInstance().isTablet();

    private final FeedItem feedItem;
    private FLWebView webView;
    View loadingIndicator;
    ProgressBar progressBar;
    String currentUrl;
    private UrlContentChange contentChangeListener;

    private FLToolbar toolbar;
    final FlipboardManager flipboardManager = FlipboardManager.getInstance();

    private long lastBackPressTime;
    /**
     * History size that counts as the starting page; goBack compares against it.
     */
    int historyBaseSize = 1;

    public WebDetailView(DetailActivity activity, FeedItem feedItem, UrlContentChange contentChangeListener) {
        super(activity);
        this.feedItem = feedItem;
        this.contentChangeListener = contentChangeListener;
        int layout = getLayoutId();
        inflate(getContext(), layout, this);
        setupToolbar();
        DetailActivity.bindToActivity(this, feedItem, activity);
        String url = feedItem.isAMP() ? feedItem.getSourceAMPURL() : feedItem.getSourceURL();
        if (!feedItem.isStatus() && url != null) {
            // Set up for external web
            setupWebView();
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        LOG.debug("load url in webdetailView %s", url);
        currentUrl = url;
        webView.loadUrl(url);
    }

    private void setupToolbar() {
        // Only phones look up and color the toolbar; on tablets the field stays null.
        if (!isTablet) {
            toolbar = (FLToolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    private void setupWebView() {
        Activity activity = (Activity) getContext();

        webView = (FLWebView) findViewById(R.id.web_preview);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        loadingIndicator = findViewById(R.id.loading_indicator_with_text);
        progressBar = (ProgressBar) findViewById(R.id.web_loading_progress);
        // The chrome client that reports loading is attached only when the layout has a progress
        // bar.
        if (progressBar != null) {
            webView.setWebChromeClient(new LoadingChromeClient(this, feedItem));
        }

        // When a content-change listener was given, it is handed to this client as well.
        final FeedWebViewClient client = new WebDetailViewClient(this, activity, feedItem, activity);
        if (contentChangeListener != null) {
            client.setUrlContentChange(contentChangeListener);
        }
        webView.setWebViewClient(client);
        final FeedItem f = feedItem;
        if (f != null) {
            // The item is kept on the web view only when conversion yields a clickable item.
            final ValidItem converted = ValidItemConverterKt.toValidItem(f);
            if (converted instanceof ValidClickableItem) {
                webView.clickableItem = (ValidClickableItem) converted;
            }
        }
    }

    private int getLayoutId() {
        return isTablet ? R.layout.detail_item_web_tablet : R.layout.detail_item_web;
    }

    void showLoadingIndicator() {
        FlipboardUtils.assertUiThread("WebDetailView:showLoadingIndicator");
        View loadingView;
        // Tablets fade in the centered indicator and phones the progress bar; a view already
        // visible is left alone, so repeated calls do not restart the fade.
        if (FlipboardManager.getInstance().isTablet())
            loadingView = loadingIndicator;
        else
            loadingView = progressBar;
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Null when the item constructor skipped web setup.
     */
    public FLWebView getWebView() {
        return webView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // Stops any load still in progress once the view leaves the window.
            webView.stopLoading();
        }
    }

    public void loadUrlWithOverview(String url, boolean overview) {
        // Wide-viewport and overview mode both follow the flag and stay set for later loads.
        webView.getSettings().setUseWideViewPort(overview);
        webView.getSettings().setLoadWithOverviewMode(overview);
        loadUrl(url);
    }

    public void refresh() {
        // The refresh runs through the manager's async runner rather than on the caller's thread.
        flipboardManager.runAsync(new RefreshRunnable(this));
    }

    public void loadHtml(String html) {
        webView.loadData(html, "text/html", "utf-8");
    }

    public boolean goBack() {
        long t = SystemClock.uptimeMillis();
        // Presses within 400 ms of the last accepted one, or while a touch is moving, return
        // false; e.g. presses at 1000 and 1300 ms uptime leave the second ignored. The time is
        // recorded even when there is no history to go back to.
        if (!flipboardManager.isCurrentTouchMoving() && t - lastBackPressTime >= 400) {
            lastBackPressTime = t;
            if (webView != null && webView.canGoBack()) {
                // With the default base of 1, a history of 2 entries means going back lands on the
                // first page, so the listener is told before navigating.
                if (webView.copyBackForwardList().getSize() == historyBaseSize + 1) {
                    contentChangeListener.onContentChanged();
                }

                webView.goBack();
                // True only when the web view actually went back, so callers can handle the press
                // themselves otherwise.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the view with no item, so there is no activity binding and no initial load; the web
     * view is ready for later loadUrlWithOverview or loadHtml calls.
     */
    public WebDetailView(Activity activity, UrlContentChange contentChangeListener) {
        super(activity);
        feedItem = null;
        this.contentChangeListener = contentChangeListener;
        int layout = getLayoutId();
        inflate(getContext(), layout, this);
        setupToolbar();
        setupWebView();
    }

}
