package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Holds the web view of a DFP MRAID ad so it can be placed on a page like any item.
 */
class DfpMraidAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: View
        get() = this
    override val isFullBleed: Boolean
        get() = true

    /**
     * Shows [adView] (the ad's own view), taking it from any earlier parent.
     */
    fun setAdView(adView: View) {
        (adView.parent as? ViewGroup)?.removeView(adView)
        removeAllViews()
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.item = item
        tag = item
    }
}
