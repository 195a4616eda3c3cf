package app.media.tracking

import android.webkit.WebView
import app.media.ImpressionCallback

/** Opens impression sessions for web view ads. */
object SearchEvents {
    @JvmStatic
    fun create(webView: WebView?): ImpressionCallback = ImpressionCallback(webView)
}
