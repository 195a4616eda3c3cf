/*
 * Hosts an ad creative in a WebView that reaches the app through a JavaScript bridge named
 * FlipboardMRAIDBridge. loadHtml resets to about:blank, sets state to LOADING, then wraps and
 * loads the creative; while LOADING, each layout pass records screen size and on-screen rect. When
 * the creative reports onPageLoaded, the loaded callback runs and, if laid out, MraidInitRunnable
 * is posted. Creative close and expand calls become main-thread runnables, URL opens go to
 * host-set callbacks, and visibility changes reach MraidScriptBridge. Host callbacks and features
 * should be set before loadHtml.
 */
package flipboard.mraid

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import app.media.MediaProxy
import app.ui.ActivityUtils
import app.ui.view.VisibilityListener
import flipboard.app.R

class MraidView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), VisibilityListener {
    /**
     * Must stay declared before webView: property initializers run top to bottom, and
     * createWebView registers this object with the WebView, so it has to exist already.
     */
    private val javascriptInterface = MraidJavascriptInterface()
    internal var webView = createWebView()
        private set

    /**
     * currentRect holds the view's screen coordinates, refreshed in onLayout while state is
     * LOADING.
     */
    internal var currentRect = Rect()
    internal var defaultRect = Rect()
    internal var screenSize = Size()
    private val displayMetrics = DisplayMetrics()

    internal var customCloseUsed: Boolean = false
    internal var resizeContainer = RelativeLayout(context)
    /**
     * Starts as DEFAULT, becomes LOADING in loadBlankPage, and expand moves it from DEFAULT to
     * EXPANDED.
     */
    internal var state = State.DEFAULT
    internal var expandState: State? = null
    private var closeButton = ImageView(context)
    private var supportedFeatures: List<NativeSupportedFeatures> = emptyList()

    /**
     * No-op defaults let the callbacks be invoked without null checks before the host sets them.
     */
    private val emptyCallback: () -> Unit = { }
    private val emptyUrlCallback: (url: String) -> Unit = { }

    internal var mraidViewExpanded: () -> Unit = emptyCallback
    internal var mraidViewClosed: () -> Unit = emptyCallback
    internal var mraidViewLoaded: () -> Unit = emptyCallback
    /**
     * These URL callbacks receive the creative's raw URL and are invoked directly from bridge
     * methods, which WebView calls off the main thread, so handlers that touch views must switch
     * threads.
     */
    var mraidNativeFeatureCallTel: (url: String) -> Unit = emptyUrlCallback
    var mraidNativeFeatureSendSms: (url: String) -> Unit = emptyUrlCallback
    var mraidNativeFeatureOpenBrowser: (url: String) -> Unit = emptyUrlCallback
    var mraidNativeFeaturePlayVideo: (url: String) -> Unit = emptyUrlCallback

    internal var isPageLoaded: Boolean = false
    internal val controller: MraidScriptBridge = MraidScriptBridge(this)

    init {
        addView(this@MraidView.webView)

        // The context must be an Activity, since any other Context makes this cast throw
        // ClassCastException. Metrics are read only here, so updateScreenSize compares against the
        // values from construction time.
        val windowManager = (context as Activity).windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Init close button
        closeButton.setImageResource(R.drawable.mraid_close)
    }


    enum class State(val value: String) {
        DEFAULT("default"),
        LOADING("loading"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden")
    }

    enum class PlacementType(val value: String) {
        INLINE("inline"),
        INTERSTITIAL("interstitial")
    }

    enum class NativeSupportedFeatures(val value: String) {
        SMS("sms"),
        TEL("tel"),
        INLINE_VIDEO("inlineVideo"),
        CALENDAR("calendar"),
        STORE_PICTURE("storePicture")
    }

    /**
     * Zero defaults make the first updateScreenSize with a real display replace the initial size.
     */
    internal class Size(val width: Int = 0, val height: Int = 0)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        /**
         * Measurements are taken only during LOADING, so relayouts in other states leave
         * currentRect as last recorded.
         */
        if (state == State.LOADING) {
            updateScreenSize()
            currentRect = getLocationRect(this)
        }
    }

    /**
     * Resumes or pauses the WebView along with visibility and reports viewability to the creative
     * through the controller; the flag is returned unchanged.
     */
    override fun onVisibilityChanged(isVisible: Boolean): Boolean {
        if (isVisible) {
            webView.onResume()
            controller.fireViewableChangeEvent(true)
        } else {
            webView.onPause()
            controller.fireViewableChangeEvent(false)
        }
        return isVisible
    }

    inner class MraidJavascriptInterface {

        internal val mraidView: MraidView
            get() = this@MraidView

        @JavascriptInterface
        fun playVideo(videoUrl: String) {
            mraidNativeFeaturePlayVideo(videoUrl)
        }

        /**
         * Called by the creative to collapse or close the ad view.
         */
        @JavascriptInterface
        fun close() {
            // Bridge methods run off the main thread, so the view change is posted as a runnable
            // to the main thread.
            ActivityUtils.runOnMainThread(SlideDownRunnable(this))
        }

        /**
         * Called by the creative to expand the ad view; only has an effect in the default state.
         */
        @JavascriptInterface
        fun expand() {
            // state is set before posting, so a second expand that arrives before SlideUpRunnable
            // runs is ignored; from LOADING, RESIZED or any other state nothing happens.
            if (state == State.DEFAULT) {
                state = State.EXPANDED
                ActivityUtils.runOnMainThread(SlideUpRunnable(this))
            }
        }

        @JavascriptInterface
        fun useCustomClose(customClose: Boolean) {
            customCloseUsed = customClose
        }

        /**
         * Hands the url to the SMS or phone callback for "sms:" and "tel:" urls,
         * and to the browser callback otherwise.
         *
         * @param url The URL to open
         */
        @JavascriptInterface
        fun open(url: String) {
            // Prefix checks are case-sensitive: "tel:5551234" goes to the phone callback, while
            // "TEL:5551234" falls through to the browser callback.
            when {
                url.startsWith("sms:") -> {
                    mraidNativeFeatureSendSms(url)
                }
                url.startsWith("tel:") -> {
                    mraidNativeFeatureCallTel(url)
                }
                else -> {
                    mraidNativeFeatureOpenBrowser(url)
                }
            }
        }

        /**
         * Called when the creative's HTML is done loading.
         */
        @JavascriptInterface
        fun onPageLoaded() {
            isPageLoaded = true

            mraidViewLoaded()

            // If layout has not happened yet, postLayoutUpdate is not called from here.
            if (this@MraidView.isLaidOut) {
                postLayoutUpdate()
            }
        }

        // region Helper methods

        /**
         * Adds the close button to the top right corner of the supplied ViewGroup.
         */
        internal fun addCloseButton(group: ViewGroup) {
            val closeButtonParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The same item_space margin is applied on all four sides of the button.
            val itemSpace = this@MraidView.resources.getDimensionPixelSize(R.dimen.item_space)
            closeButtonParams.setMargins(itemSpace, itemSpace, itemSpace, itemSpace)
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            // closeButton is one shared ImageView, and a view can have only one parent, so it must
            // not still be attached elsewhere when this runs.
            closeButton.layoutParams = closeButtonParams
            closeButton.setOnClickListener(CloseClickListener(this))
            group.addView(closeButton)
        }
        // endregion
    }

    private fun updateScreenSize() {
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        // screenSize is replaced only when a dimension differs, for example a 1080x1920 display
        // against the initial 0x0.
        if (width != screenSize.width || height != screenSize.height) {
            screenSize = Size(width, height)
        }
    }

    var userAgentFormatter: ((userAgent: String) -> String)? = null
        set(formatter) {
            // Assigning null stores null and leaves the WebView's current agent string as it is.
            field = formatter
            // The formatter receives the current agent string. A second assignment therefore
            // formats an already formatted value.
            if (formatter != null) {
                webView.settings.userAgentString = formatter(webView.settings.userAgentString)
            }
        }

    fun getWebView(): WebView = webView

    fun getSupportedFeatures(): List<NativeSupportedFeatures> = supportedFeatures

    fun setSupportedFeatures(features: List<NativeSupportedFeatures>) {
        supportedFeatures = features
    }

    fun setMraidViewLoaded(action: () -> Unit) {
        mraidViewLoaded = action
    }

    fun setMraidViewExpanded(action: () -> Unit) {
        mraidViewExpanded = action
    }

    fun setMraidViewClosed(action: () -> Unit) {
        mraidViewClosed = action
    }

    // region WebView

    private fun createWebView(): WebView {
        // Both MraidWebView and MraidWebViewClient receive this view, which ties page events back
        // to it.
        val webView = MraidWebView(this, context)
        webView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webView.isScrollContainer = false
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isFocusableInTouchMode = true
        // Exposed to page scripts as window.FlipboardMRAIDBridge, and the creative can reach it
        // only because JavaScript is enabled below.
        webView.addJavascriptInterface(javascriptInterface, "FlipboardMRAIDBridge")

        webView.settings.javaScriptEnabled = true

        // setAcceptThirdPartyCookies exists only from API 21, so earlier versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        webView.webViewClient = MraidWebViewClient(this)
        return webView
    }

    /**
     * Remains blank until [loadHtml] is called.
     */
    private fun loadBlankPage() {
        webView.loadUrl("about:blank")
        // Setting LOADING here is what turns on the measurements in onLayout.
        state = State.LOADING
    }

    internal fun postLayoutUpdate() {
        ActivityUtils.runOnMainThread(MraidInitRunnable(this))
    }

    fun destroyWebView() {
        webView.destroy()
    }

    fun close2() {
        // Native closes go through the bridge's close, so they share SlideDownRunnable with closes
        // started by the creative.
        javascriptInterface.close()
    }

    /**
     * Collapses an expanded ad, as the creative's own close does.
     */
    fun collapse() = close2()

    /**
     * Loads the provided HTML into the root of `WebView`
     *
     * @param rawHtml the raw HTML to insert into a `WebView` container
     */
    fun loadHtml(rawHtml: String, isVideo: Boolean) {
        // This ensures we always get a clean `WebView` if the ad
        // creative is replacing the initial `about:blank` page.
        loadBlankPage()
        // An empty string leaves the view on about:blank with state still LOADING.
        if (!TextUtils.isEmpty(rawHtml)) {
            // Wraps up the HTML with the script include and proper viewport tag, style properties, etc.
            val wrappedHTML = if (isVideo) {
                // For video, the wrapped HTML is additionally passed through MediaProxy.proxyHtml
                // before loading.
                MediaProxy.proxyHtml(context, MraidHtmlProcessor.wrapHtml(rawHtml, context))
            } else MraidHtmlProcessor.wrapHtml(rawHtml, context)
            webView.loadDataWithBaseURL(null, wrappedHTML, "text/html", "UTF-8", null)
        }
    }
    // endregion
    internal fun getLocationRect(view: View): Rect {
        // A 300x250 view at screen position (10, 200) gives Rect(10, 200, 310, 450), in screen
        // coordinates, not parent coordinates.
        val width = view.width
        val height = view.height
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }
}
