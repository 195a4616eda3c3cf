package flipboard.gui.section.item

import android.view.View
import flipboard.gui.Floater
import flipboard.gui.OnDismissListener

/**
 * Lets a [ConstructedNativeAdView] float above the feed and collapse as it scrolls away.
 */
internal class FloaterViewAdapter(private val adView: ConstructedNativeAdView) : Floater<ConstructedNativeAdView> {
    override val view: View
        get() = adView

    override fun setProgress(fraction: Float) {
        adView.updateScrollProgress(fraction)
    }

    override fun setOnFloaterDismissListener(listener: OnDismissListener?) {
        adView.onFloaterDismissListener = listener
    }

    override val collapseDistance: Int
        get() = adView.collapseDistance
}
