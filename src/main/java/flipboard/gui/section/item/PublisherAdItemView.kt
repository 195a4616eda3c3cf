/*
 * Hosts one publisher ad view in a feed cell and sizes it either to the ad's own size or, for
 * full-bleed items, to all the space it is given. bind stores the item and adds the ad view once,
 * with a fixed height and vertical margins. onMeasure gives the ad exact sizes, and onLayout
 * centers it. Visibility changes go to both visibilityTracker and the ad view, and the press
 * callbacks log an impression and viewed metrics for the item's ad. publisherAdView must be
 * assigned before bind or measuring, and a non-null item must be bound before getItem or the press
 * callbacks are used.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.dpToPixels
import app.ui.feed.FeedItemView
import flipboard.gui.MarginLayoutGroup
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.ElapsedToggleListener

/**
 * Displays a publisher ad view for a feed item.
 */
class PublisherAdItemView(context: Context) : MarginLayoutGroup(context), CarouselItem, FeedItemView,
        ElapsedToggleListener.Callbacks {
    /**
     * Must be assigned from outside before bind, measure, layout, setAdVisible or destroyAd, since
     * all of these use it.
     */
    lateinit var publisherAdView: com.google.android.gms.ads.a.e
    private lateinit var feedItem: FeedItem
    /**
     * Set once the ad view has been added; nothing here clears it, so later binds never change the
     * item.
     */
    private var adAdded = false
    var fullBleed = false

    var fromBriefing = false

    /**
     * The last exact size given to the ad view, in pixels; onMeasure compares against it, so
     * setAdSizes runs only when the full-bleed size changes.
     */
    private var measuredWidth: Int = 0
    private var measuredHeight: Int = 0

    /**
     * Helper for tracking the visibility in terms of timed "toggles".
     */
    private val visibilityTracker = ElapsedToggleListener(this)

    override fun bind(section: Section?, feedItem: FeedItem?) {
        // Ignore additional bind calls once the ad view has been added
        if (adAdded) {
            return
        }
        if (feedItem != null) {
            this.feedItem = feedItem
            // fullBleed is decided per item here, before any measuring, because onMeasure branches
            // on it.
            fullBleed = feedItem.isMraidAdxFullBleed()
            val verticalMargin = resources.getDimensionPixelSize(R.dimen.spacing_10)
            val adSize = publisherAdView.getAdSize()
            // The layout height is the dp value adSize.a() converted to pixels; the top and bottom
            // margins both come from the spacing_10 dimension.
            val heightPixels = dpToPixels(adSize.a().toFloat(), context)
            val layoutParams = ViewGroup.MarginLayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, heightPixels)
            layoutParams.setMargins(layoutParams.leftMargin, verticalMargin, layoutParams.rightMargin, verticalMargin)
            publisherAdView.setLayoutParams(layoutParams)
            addView(publisherAdView)
            adAdded = true
        }
    }

    override fun setAdVisible(visible: Boolean): Boolean {
        visibilityTracker.setActive(visible)
        if (visible) {
            publisherAdView.c()
        } else {
            publisherAdView.b()
        }
        return visible
    }

    override fun getView(): PublisherAdItemView {
        return this
    }

    override fun getItem(): FeedItem {
        return feedItem
    }

    override fun supportsFullBleed(): Boolean {
        return fullBleed
    }

    fun destroyAd() {
        publisherAdView.a()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val width = r - l - paddingRight
        val height = b - t - paddingBottom
        val availableWidth = width - paddingLeft
        val availableHeight = height - paddingTop
        // center the ad view
        val adX = paddingLeft + (availableWidth - widthWithMargins(publisherAdView)) / 2
        val adY = paddingTop + (availableHeight - heightWithMargins(publisherAdView)) / 2
        layoutVerticalTop(publisherAdView, adY, adX, width, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val nextAdWidth: Int
        // Full bleed uses the spec sizes. Otherwise the ad size's dp values b() and a() are
        // converted to pixels for width and height.
        if (fullBleed) {
            nextAdWidth = MeasureSpec.getSize(widthMeasureSpec)
        } else {
            val adSize = publisherAdView.getAdSize()
            nextAdWidth = dpToPixels(adSize.b().toFloat(), context)
        }

        val nextAdHeight: Int
        if (fullBleed) {
            nextAdHeight = MeasureSpec.getSize(heightMeasureSpec)
        } else {
            val adSize = publisherAdView.getAdSize()
            nextAdHeight = dpToPixels(adSize.a().toFloat(), context)
        }
        if (nextAdWidth != measuredWidth || nextAdHeight != measuredHeight) {
            measuredWidth = nextAdWidth
            measuredHeight = nextAdHeight
            if (fullBleed) {
                // Converts pixels back to dp for the ad size. Example: 1080 × 1920 px at density 3
                // becomes 360 × 640.
                publisherAdView.setAdSizes(com.google.android.gms.ads.d(
                        (measuredWidth / resources.displayMetrics.density).toInt(),
                        (measuredHeight / resources.displayMetrics.density).toInt()))
            }
        }
        publisherAdView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))

        var desiredHeight: Int
        // With no height limit, the view wraps the ad plus padding. Under any other mode it takes
        // the spec size, and onLayout centers the ad within it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredHeight = paddingTop + heightWithMargins(publisherAdView) + paddingBottom
        } else {
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight)
    }

    override fun setContentTopPadding(topPadding: Int): Boolean {
        // Top padding is never applied to this view, and returning false reports that.
        return false
    }

    override fun setActionClickListener(key: Int, listener: OnClickListener?) {
        // ignored
    }

    override fun onPressStarted() {
        // Logs only when the item carries a flint ad.
        val ad = feedItem.getFlintAd()
        if (ad != null) {
            AdManager2.logImpression(ad.impressionValue, AdManager2.ImpressionEvent.IMPRESSION,
                    ad.impression_tracking_urls, fromBriefing, ad)
        }
    }

    override fun onPressReleased(timestamp: Long) {
        val metricValues = feedItem.getAdMetricValues()
        if (metricValues != null) {
            val viewed = metricValues.getViewed()
            if (viewed != null) {
                AdManager2.logMetricValues(viewed, timestamp, null, null, fromBriefing)
            }
        }
    }
}
