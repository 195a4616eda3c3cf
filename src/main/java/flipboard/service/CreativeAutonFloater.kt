package flipboard.service

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import flipboard.gui.Floater
import flipboard.gui.OnDismissListener
import flipboard.model.Ad

/**
 * Shows an ad creative (the page at the asset's URL) in a floating view above the feed, for the
 * persistent video ads.
 */
@SuppressLint("ViewConstructor")
class CreativeAutonFloater private constructor(context: Context, private val document: Ad.Asset?) : FrameLayout(context) {

    private val webView = WebView(context)

    /** The floater of this creative, as the presenter places it. */
    inner class Holder : Floater<CreativeAutonFloater> {
        private var dismissListener: OnDismissListener? = null

        /** Set once the creative has loaded. */
        var isComplete = false
            private set

        override val view: View get() = this@CreativeAutonFloater

        override fun setProgress(fraction: Float) {
            translationY = -collapseDistance * fraction
        }

        override fun setOnFloaterDismissListener(listener: OnDismissListener?) {
            dismissListener = listener
        }

        override val collapseDistance: Int get() = height

        /** The creative has loaded: it may be shown. */
        fun complete() {
            isComplete = true
            visibility = View.VISIBLE
        }
    }

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun createHolder(): Holder = Holder()

    /** Loads the creative; one of the callbacks runs when the page finished or failed. */
    fun loadForFloater(onLoaded: () -> Unit, onFailed: () -> Unit) {
        val url = document?.url
        if (url == null) {
            onFailed()
            return
        }
        webView.webViewClient = object : WebViewClient() {
            private var failed = false

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                failed = false
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    failed = true
                    onFailed()
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (!failed) {
                    onLoaded()
                }
            }
        }
        webView.loadUrl(url)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun destroy() {
        webView.stopLoading()
        removeView(webView)
        webView.destroy()
    }

    companion object {
        /**
         * A floater for the creative. Unless [startsOnCreate], it stays hidden until shown; with
         * [provideViewNow] it starts loading at once.
         */
        @JvmStatic
        fun create(context: Context, document: Ad.Asset?, startsOnCreate: Boolean, provideViewNow: Boolean): CreativeAutonFloater {
            val floater = CreativeAutonFloater(context, document)
            floater.visibility = if (startsOnCreate) View.VISIBLE else View.INVISIBLE
            if (provideViewNow) {
                floater.loadForFloater({}, {})
            }
            return floater
        }
    }
}
