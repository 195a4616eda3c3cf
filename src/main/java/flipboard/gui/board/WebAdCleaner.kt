package flipboard.gui.board

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import flipboard.service.AdManager2

/**
 * Releases the web view a web ad (MRAID/HTML ad) keeps once the page showing it was removed, so the
 * page's WebView stops its scripts and frees its memory.
 */
object WebAdCleaner {

    @JvmStatic
    fun release(adHolder: AdManager2.AdHolder) {
        val view = adHolder.view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        findWebViews(view).forEach { webView ->
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.stopLoading()
            webView.destroy()
        }
    }

    private fun findWebViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { findWebViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
