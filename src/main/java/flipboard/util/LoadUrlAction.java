/*
 * Kotlin no-argument callback that loads its stored URL into its stored WebView on each invoke and
 * returns Unit.
 */
package flipboard.util;

import android.webkit.WebView;

class LoadUrlAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    final FeedWebViewClient owner;
    final WebView view;
    final String url;

    LoadUrlAction(FeedWebViewClient owner, WebView view, String url) {
        this.owner = owner;
        this.view = view;
        this.url = url;
    }

    @Override
    public kotlin.Unit invoke() {
        view.loadUrl(url);
        return kotlin.Unit.INSTANCE;
    }
}
