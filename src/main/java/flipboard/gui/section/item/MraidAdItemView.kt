/*
 * Shows an ad item by loading its MRAID script into an MraidView, shrunk to fit the space the
 * parent gives. bind runs once per view: it sizes the MraidView layout params from the item's dp
 * size, wires the native-feature and state actions, then loads the script. onMeasure derives a
 * scale from those layout params and stores the scaled size, which onLayout uses to centre the
 * view. A press logs the impression if it is not yet logged, and detaching releases the impression
 * tracker only once it has been logged.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.Gravity
import android.view.View
import flipboard.app.R
import app.media.ImpressionTracker
import app.ui.ActivityUtils
import app.util.getColorCompat
import app.util.view.FeedItemView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindResId
import flipboard.gui.bindView
import flipboard.model.FeedItem
import flipboard.mraid.MraidView
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.ElapsedToggleListener
import flipboard.util.getActivity

/**
 * Ad item that renders the item's MRAID script in a [MraidView].
 */
class MraidAdItemView(context: Context) : MarginLayoutGroup(context), CarouselItem, FeedItemView, ElapsedToggleListener.Callbacks {
    private val itemSpaceOverflow: Int by bindResId(R.dimen.item_space_overflow)
    internal val mraidView: MraidView by bindView(R.id.mraid_container)

    /**
     * Gets visibility changes from onVisibilityChanged, with this view as its callbacks target.
     */
    private val elapsedToggleListener = ElapsedToggleListener(this)

    /**
     * Set only by bind. item, onPressStarted, reportClick and onDetachedFromWindow read it, so
     * they throw if no non-null item was bound first.
     */
    private lateinit var contentItem: FeedItem
    /**
     * Scaled content size, written by onMeasure and read by onLayout to centre the MraidView.
     */
    private var scaledWidth = 0
    private var scaledHeight = 0
    private var lightBackground = false
    /**
     * Once true, later bind calls return at once, so the view keeps its first item and script.
     */
    private var contentBound = false
    var onMraidViewLoaded: (() -> Unit)? = null
    /**
     * Impression tracker for this ad; released on detach once the impression has been logged.
     */
    internal var impressionTracker: ImpressionTracker? = null

    override val item: FeedItem
        get() = contentItem
    override val view: MraidAdItemView
        get() = this

    init {
        inflate(getContext(), R.layout.item_mraid_ad, this)
        // Equal top and bottom padding, which onMeasure subtracts before fitting the content.
        setPadding(0, itemSpaceOverflow, 0, itemSpaceOverflow)
    }

    fun pauseMraidView() {
        mraidView.destroyWebView()
    }

    override fun onDetachedFromWindow() {
        val flintAd = contentItem.flintAd
        // A null flint ad or an impression not yet logged leaves the tracker in place.
        if (flintAd?.impressionLogged == true) {
            impressionTracker?.release()
            impressionTracker = null
        }

        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val l = paddingLeft
        val t = paddingTop
        val b = bottom - top - paddingBottom
        val r = right - left - paddingRight
        // Example: no padding, width 1000 and scaledWidth 600 give xOffset (1000 - 0 - 600) / 2 =
        // 200. Unlike yOffset, the left padding is not added.
        val xOffset = (r - l - scaledWidth) / 2
        val yOffset = t + (b - t - scaledHeight) / 2
        MarginLayoutGroup.layoutVerticalTop(mraidView, yOffset, xOffset, r, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val measuredWidth = width - paddingLeft - paddingRight
        val measuredHeight = height - paddingTop - paddingBottom
        val layoutParams = mraidView.layoutParams
        val contentWidth = layoutParams.width
        val contentHeight = layoutParams.height
        // Relies on the layout params holding positive pixel sizes, which bind sets from the
        // item's size.
        val scaleX = measuredWidth / contentWidth.toFloat()
        val scaleY = measuredHeight / contentHeight.toFloat()

        // Fit to width for landscape content that would still fit vertically, otherwise fit to height; never upscale.
        val scale = if (contentWidth > contentHeight && measuredHeight > contentHeight * scaleX) {
            scaleX
        } else {
            scaleY
        }.coerceAtMost(1f)

        mraidView.scaleX = scale
        mraidView.scaleY = scale
        scaledWidth = (contentWidth * scale).toInt()
        scaledHeight = (contentHeight * scale).toInt()
        // Scaling pivots on the view centre, so this shifts the shrunk content back to its
        // top-left corner. Example: 320 scaled to 300 gives translationX -10.
        mraidView.translationX = (scaledWidth - contentWidth) / 2f
        mraidView.translationY = (scaledHeight - contentHeight) / 2f
        // The MraidView is measured at its unscaled size; the scale changes only how it is drawn.
        val wSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY)
        val hSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
        mraidView.measure(wSpec, hSpec)
        // Takes the full spec sizes whatever the spec mode.
        setMeasuredDimension(width, height)
    }

    fun setLightBackground(lightBackground: Boolean) {
        this.lightBackground = lightBackground
    }

    override fun hasFullBleed(): Boolean {
        return false
    }

    /**
     * Logs the ad impression if it has not been logged yet.
     */
    override fun onPressStarted() {
        val flintAd = item.flintAd
        if (flintAd != null) {
            // The tracker hears about every press, but it hears of a logged impression only when
            // the flag was still false.
            impressionTracker?.onUserInteraction()

            if (!flintAd.impressionLogged) {
                AdManager2.logImpression(flintAd.impressionValue,
                        AdManager2.ImpressionEvent.IMPRESSION, flintAd.impression_tracking_urls, false, flintAd)

                impressionTracker?.onImpressionLogged()
            }
        }
    }

    override fun onPressReleased(pressTime: Long) {
        // Nothing to do
    }

    /**
     * Passes item.flintAd as is, even when it is null.
     */
    internal fun reportClick() {
        val clickValue = item.clickValue
        val clickTrackingUrls = item.clickTrackingUrls
        AdManager2.logClick(clickValue, clickTrackingUrls, item.flintAd, false)
    }

    override fun isSwipeable(index: Int) = false

    override fun bind(section: Section?, item: FeedItem?) {
        if (contentBound) {
            return
        }

        // A null item returns before contentBound is set, so a later bind can still succeed.
        item ?: return

        this.contentItem = item

        if (lightBackground) {
            setBackgroundColor(context.getColorCompat(R.color.paper_white))
        }

        // Configure MraidView container
        contentItem.size?.let { size ->
            val layoutParams = mraidView.layoutParams
            // Size is in dp and converted to pixels. Without a size, the layout params keep their
            // inflated values.
            layoutParams.width = ActivityUtils.dpToPx(size.width.toFloat(), getActivity())
            layoutParams.height = ActivityUtils.dpToPx(size.height.toFloat(), getActivity())
        }

        // Configure MraidView.
        mraidView.userAgentFormatter = UserAgentFormatter

        // Only these two native features are declared as supported.
        mraidView.setSupportedFeatures(listOf(
                MraidView.NativeSupportedFeatures.TEL,
                MraidView.NativeSupportedFeatures.SMS
        ))

        mraidView.mraidNativeFeatureOpenBrowser = ShareUrlAction(this, section)
        mraidView.mraidNativeFeatureCallTel = DialPhoneAction(this)
        mraidView.mraidNativeFeatureSendSms = SendSmsAction(this)
        mraidView.mraidNativeFeaturePlayVideo = OpenVideoAction(this)

        // Back-press listener shared by the expand and close callbacks.
        val listener = BackPressedHandler(this)

        // Setup callbacks for the loaded, expanded and closed states of the view.
        mraidView.setMraidViewLoaded(MraidLoadedAction(this))
        // Expand and close share one BackPressedHandler instance.
        mraidView.setMraidViewExpanded(ExpandAction(this, listener))
        mraidView.setMraidViewClosed(CollapseAction(this, listener))

        // Load the item's script into the MraidView, using the flint ad's preembedded flag.
        val flintAd = item.flintAd
        // A missing script loads an empty string, and a missing flint ad loads with the
        // preembedded flag false.
        mraidView.loadHtml(contentItem.script ?: "", flintAd?.opensdk_preembedded
                ?: false)
        contentBound = true
    }

    override fun setActionListener(index: Int, listener: View.OnClickListener?) {
        //no-op
    }

    override fun onVisibilityChanged(visible: Boolean): Boolean {
        // Returns the given visibility unchanged.
        elapsedToggleListener.toggle(visible)
        return visible
    }
}
