/*
 * Shows one MRAID ad in a padded, full-width cell, shrinking the ad to fit and centering it. setAd
 * sizes the MraidView from the item's dp size, wires native features and the loaded, expand and
 * close callbacks, then loads the HTML. contentItem stays unset until setAd gets a non-null item,
 * so the other methods that read it depend on that call. adManager must be assigned before a press
 * starts. Visibility changes go to an ElapsedToggleListener built with this view as its callbacks,
 * and the press overrides log the impression and the viewed time.
 */
package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.media.ImpressionCallback
import app.util.dpToPx
import app.util.view.VisibilityListener
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.ads.AdSize
import flipboard.mraid.MraidView
import flipboard.service.AdManager
import flipboard.service.AdManager2
import flipboard.util.ElapsedToggleListener
import flipboard.util.getActivity
import kotlin.math.min

@SuppressLint("ViewConstructor")
internal class HomescreenMraidAdView(context: Context) : MarginLayoutGroup(context),
    VisibilityListener, ElapsedToggleListener.Callbacks {

    internal val mraidView by bindViewProperty<MraidView>(R.id.homescreen_mraid_ad_container)
    internal lateinit var contentItem: FeedItem
    internal var impressionCallback: ImpressionCallback? = null
    /**
     * Set in onMeasure and read by onLayout, so layout relies on an earlier measure pass; both are
     * 0 until then.
     */
    private var scaledWidth = 0
    private var scaledHeight = 0
    /**
     * Makes setAd load only the first non-null item; later calls return at once.
     */
    private var adSet = false
    var onMraidViewLoaded: (() -> Unit)? = null
    private val impressionTracker = ElapsedToggleListener(this)
    lateinit var adManager: AdManager

    init {
        inflate(getContext(), R.layout.homescreen_mraid_ad_item, this)
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val spacingTopBottom = resources.getDimensionPixelSize(R.dimen.spacing_20)
        val spacingLeftRight = resources.getDimensionPixelSize(R.dimen.spacing_32)
        setPadding(spacingLeftRight, spacingTopBottom, spacingLeftRight, spacingTopBottom)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val contentRight = right - left - paddingRight

        // Layout the ad view centered horizontally.
        val adX = paddingLeft + (contentRight - paddingLeft - scaledWidth) / 2
        // For example, take a 1080 px view with 40 px padding, a left-to-right layout and no child
        // margins. contentRight is 1040 and adX is 40 + (1000 - 600) / 2 = 240, so the visible 600
        // px span 240 to 840. The child is placed at adX at full width, and the translation from
        // onMeasure brings the visible image there.
        layoutVerticalTop(mraidView, paddingTop, adX, contentRight, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val modWidth = availableWidth - paddingLeft - paddingRight
        val adLayoutParams = mraidView.layoutParams
        val originalAdWidth: Int = adLayoutParams.width
        val originalAdHeight: Int = adLayoutParams.height
        // The scale only shrinks the ad: it is capped at 1, so an ad narrower than the content
        // area keeps its size. For 600 px of content and an 800 x 400 ad, scale is 0.75.
        val scale = min(modWidth / originalAdWidth.toFloat(), 1f)

        mraidView.scaleX = scale
        mraidView.scaleY = scale

        // Scaling won't affect measured size/layout param size, so account for that in our measurement.
        scaledWidth = (originalAdWidth * scale).toInt()
        scaledHeight = (originalAdHeight * scale).toInt()

        // Scaling works about the view's pivot, which is its center by default, so the shrunk 600
        // x 300 image sits inset inside 800 x 400. Translating by -100 and -50 moves it to the
        // laid-out top-left corner.
        mraidView.translationX = (scaledWidth - originalAdWidth) / 2f
        mraidView.translationY = (scaledHeight - originalAdHeight) / 2f

        // Measure the container at its full, unscaled ad size; the scale above shrinks it visually.
        mraidView.measure(
            View.MeasureSpec.makeMeasureSpec(originalAdWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(originalAdHeight, View.MeasureSpec.EXACTLY)
        )
        // Reports the scaled height plus padding (300 in the example), not the child's measured
        // 400.
        val height = paddingTop + scaledHeight + paddingBottom

        // Take up all the width given to us rather than the scaled width.
        setMeasuredDimension(availableWidth, height)
    }

    fun setAd(item: FeedItem?) {
        if (adSet) {
            return
        }
        if (item != null) {
            contentItem = item
            val contentItemSize: AdSize? = contentItem?.size
            if (contentItemSize != null) {
                val adLayoutParams = mraidView.layoutParams
                adLayoutParams.width = dpToPx(contentItemSize.width.toFloat(), getActivity(this))
                adLayoutParams.height = dpToPx(contentItemSize.height.toFloat(), getActivity(this))
            }

            mraidView.userAgentFormatter = UserAgentFormatter

            mraidView.setSupportedFeatures(
                listOf(
                    MraidView.NativeSupportedFeatures.TEL,
                    MraidView.NativeSupportedFeatures.SMS
                )
            )
            mraidView.mraidNativeFeatureOpenBrowser = EmailClickHandler(this)
            mraidView.mraidNativeFeatureCallTel = DialPhoneClickHandler(this)
            mraidView.mraidNativeFeatureSendSms = SmsClickHandler(this)
            mraidView.mraidNativeFeaturePlayVideo = VideoClickHandler(this)
            val onBackPressedListener: FlipboardActivity.OnBackPressedListener = BackPressHandler(this)

            mraidView.setMraidViewLoaded(AdLoadedAction(this))
            mraidView.setMraidViewExpanded(TapToExpandAction(this, onBackPressedListener))
            mraidView.setMraidViewClosed(CollapseAdAction(this, onBackPressedListener))

            val preEmbedded = contentItem.flintAd?.opensdk_preembedded ?: false
            // A missing script loads as empty HTML, and preEmbedded is false unless the flint ad
            // sets it.
            mraidView.loadHtml(contentItem.script ?: "", preEmbedded)
            adSet = true
        }
    }

    override fun onPressStarted() {
        // Any pending callback is cancelled, and that same reference is then passed to
        // logImpression. Nothing is logged when the item has no flintAd.
        impressionCallback?.cancel()
        contentItem.flintAd?.let {
            adManager.logImpression(
                it,
                it.impression_tracking_urls,
                AdManager2.ImpressionEvent.IMPRESSION,
                impressionCallback
            )
        }
    }

    /**
     * Cleanup web view resources.
     */
    fun release() {
        mraidView.destroyWebView()
    }

    /**
     * Forwards visibility changes to the impression tracker.
     */
    override fun onVisibilityChanged(visible: Boolean): Boolean {
        impressionTracker.onVisibilityChanged(visible)
        return visible
    }

    override fun onPressReleased(pressDuration: Long) {
        // Viewed time is logged only when the item has viewed metric URLs. The callback is
        // finished and cleared either way, so the next press start sees null unless it is
        // reassigned.
        val viewedUrls = contentItem?.adMetricValues?.viewed
        if (viewedUrls != null) {
            AdManager2.logMetricAt(
                viewedUrls,
                pressDuration,
                null,
                false,
                null,
                true
            )
        }
        impressionCallback?.finish()
        impressionCallback = null
    }

    // Reports a click on the ad.
    internal fun trackClick() {
        val clickValue = contentItem?.clickValue
        val clickTrackingUrls = contentItem?.clickTrackingUrls
        AdManager2.logClick(
            clickValue,
            clickTrackingUrls,
            contentItem?.flintAd,
            true
        )
    }
}
