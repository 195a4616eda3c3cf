/*
 * Moves an ad's existing view into a FrameLayout row built by create. Each bind that finds a view
 * logs an impression through the given AdManager, so rebinding the same row logs again.
 */
package app.packageitem

import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.service.AdManager
import flipboard.service.AdManager2

/**
 * Shows the ready-made view of an MRAID ad, centred in a container row.
 */
class AdContainerViewHolder private constructor(
    private val container: FrameLayout,
    private val adManager: AdManager
) : PackageViewHolder(container) {

    override fun bind(packageItem: PackageItem) {
        // The cast throws for any item other than a MraidAdItem, so only those may be bound here.
        val adHolder = (packageItem as MraidAdItem).adHolder
        container.removeAllViews()
        adHolder.view?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            container.addView(adView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
            adManager.logImpression(adHolder.ad, adHolder.ad.impression_tracking_urls, AdManager2.ImpressionEvent.IMPRESSION)
        }
    }

    companion object {
        fun create(parent: ViewGroup, adManager: AdManager): AdContainerViewHolder {
            val container = FrameLayout(parent.context)
            container.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return AdContainerViewHolder(container, adManager)
        }
    }
}
