/*
 * Lets GenericWebViewFragment.shouldOverrideUrl claim navigations before the WebView loads them,
 * and clears the progress bar when a load fails. The string-URL and request-based override paths
 * both reduce to a Uri and apply the same check, so behavior matches across API levels.
 */
package flipboard.activities

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class SectionWebViewClient(private val webActivity: GenericWebViewFragment, private val progressBar: ProgressBar) : WebViewClient() {

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Zeroing the bar drops any partial progress left over from the failed load.
        progressBar.progress = 0
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        val context = view.context
        // Returning true keeps the WebView from loading the URL itself; otherwise default handling
        // applies.
        if (GenericWebViewFragment.shouldOverrideUrl(webActivity, context, uri)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * Request-based variant for API 24 and up; the string variant covers older platforms, and both
     * must keep the same check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val context = view.context
        val uri = request.getUrl()
        if (GenericWebViewFragment.shouldOverrideUrl(webActivity, context, uri)) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
