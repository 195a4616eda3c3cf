package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import flipboard.model.ValidClickableItem

/**
 * The app's web view. It reports over-scrolling at its edges, and keeps the item it shows.
 */
open class FLWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Told whenever a scroll reaches an edge of the page.
     */
    interface OverScrollListener {
        fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean)
    }

    var overScrollListener: OverScrollListener? = null

    /** The item whose page is shown, when it can be clicked through. */
    @JvmField
    var clickableItem: ValidClickableItem? = null

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        overScrollListener?.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    companion object {
        /** Schemes the web view loads itself. */
        @JvmField
        val HANDLED_SCHEMES: Set<String> = setOf("http", "https", "about", "data", "javascript", "file", "flipboard", "flipmag")

        /** Schemes handed to other apps (mail, phone, messages, maps, store). */
        @JvmField
        val EXTERNAL_SCHEMES: Set<String> = setOf("mailto", "tel", "sms", "smsto", "geo", "market")
    }
}
