package flipboard.gui.board

import app.media.Vast
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.service.AdManager2

/**
 * Tracks the tap on a video ad that launches its full-screen player: the ad's click (click value and
 * click-tracking URLs, merged with the VAST linear creative's ClickTracking URLs) and the ad's
 * `tap_to_expand` metric.
 */
object VideoAdTracker {

    /**
     * @param values the ad's metric values; when null, those of [videoInfo] (an [Ad.VideoInfo]) are used
     * @param vast the parsed VAST document of the item, if any
     * @param isWallpaper whether the ad is a wallpaper (full-page) ad
     */
    @JvmStatic
    fun trackClick(values: AdMetricValues?, ad: Ad?, videoInfo: Any?, vast: Vast?, isWallpaper: Boolean) {
        val vastClickUrls = vast?.ad?.creatives.orEmpty().mapNotNull { it.linear }.flatMap { it.clickTracking }
        val trackingUrls = (ad?.click_tracking_urls.orEmpty() + vastClickUrls).distinct()
        AdManager2.logClick(ad?.click_value, trackingUrls, ad, isWallpaper)

        val metricValues = values ?: (videoInfo as? Ad.VideoInfo)?.metric_values
        metricValues?.tap_to_expand?.let {
            AdManager2.logMetricValues(it, System.currentTimeMillis(), null, null, isWallpaper)
        }
    }
}
