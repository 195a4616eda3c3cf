package flipboard.mraid

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the creative's own page in the view; any other page the creative navigates to opens in
 * the browser through the view's callback.
 */
internal class MraidWebViewClient(private val mraidView: MraidView) : WebViewClient() {
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url == "about:blank") {
            return false
        }
        mraidView.mraidNativeFeatureOpenBrowser(url)
        return true
    }
}
