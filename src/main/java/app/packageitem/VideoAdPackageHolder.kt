/*
 * A view holder that shows a video ad. Create builds a new ad view in the parent's context. Bind
 * hands the ad from an AdVastItem to that view, together with the ad manager and the section.
 */
package app.packageitem

import android.view.ViewGroup
import flipboard.gui.PersistentVideoAdView
import flipboard.service.AdManager
import flipboard.service.Section

class VideoAdPackageHolder(private val persistentVideoAdView: PersistentVideoAdView, private val adManager: AdManager, private val section: Section) : PackageViewHolder(persistentVideoAdView) {
    override fun bind(packageItem: PackageItem) {
        // Any item that is not an AdVastItem fails this cast and throws an exception.
        val ad = (packageItem as AdVastItem).adHolder.ad
        persistentVideoAdView.bindAd(adManager, section, ad)
    }

    companion object {
        fun create(parent: ViewGroup, adManager: AdManager, section: Section): VideoAdPackageHolder {
            val context = parent.context
            val persistentVideoAdView = PersistentVideoAdView(context)
            return VideoAdPackageHolder(persistentVideoAdView, adManager, section)
        }
    }
}
