package flipboard.util;

import android.webkit.WebView;

class LoadUrlAction implements f.e.a.a_2<f.r> {
    final FeedWebViewClient owner;
    final WebView view;
    final String url;

    LoadUrlAction(FeedWebViewClient owner, WebView view, String url) {
        this.owner = owner;
        this.view = view;
        this.url = url;
    }

    @Override
    public f.r invoke() {
        view.loadUrl(url);
        return null;
    }
}
