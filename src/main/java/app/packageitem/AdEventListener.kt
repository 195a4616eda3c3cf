package app.packageitem

import flipboard.activities.FlipboardActivity
import flipboard.model.Ad
import flipboard.service.AdManager
import flipboard.service.AdManager2
import android.view.View

/**
 * Tracks and handles what happens to the ads of a package feed: impressions through the feed's
 * [adManager], clicks through [AdManager2].
 */
internal class AdEventListener(
    private val activity: FlipboardActivity,
    private val adManager: AdManager
) : PackageSectionView.AdEventHandler {

    override fun onAdImpression(item: Ad) {
        adManager.logImpression(item, item.impression_tracking_urls, AdManager2.ImpressionEvent.IMPRESSION)
    }

    override fun onAdClicked(item: Ad, grid: View) {
        AdManager2.handleClick(activity, null, item, item.item?.sourceURL)
        AdManager2.logClick(item.click_value, item.click_tracking_urls, item, false)
    }

    override fun onAdHidden(item: Ad) {
        log("hidden", item)
    }

    override fun onAdReported(item: Ad) {
        log("reported", item)
    }

    override fun onAdLoaded(item: Ad) {
        // A video ad that starts playing has been seen.
        onAdImpression(item)
    }

    override fun onAdDismissed(item: Ad) {
        log("video ended", item)
    }

    private fun log(what: String, ad: Ad) {
        val log = AdManager2.log
        if (log.isEnabled) {
            log.info("package ad %s: %s / %s", what, ad.ad_type, ad.sub_type)
        }
    }
}
