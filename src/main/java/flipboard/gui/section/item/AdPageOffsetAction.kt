package flipboard.gui.section.item

import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section

/**
 * Page changes of a native ad page: the viewability session runs while the page is settled in
 * view, and the first time it is, the impression of a flint ad is recorded (ads with a custom
 * template log theirs when their session begins).
 */
internal class AdPageOffsetAction(
        private val owner: AdItemView2,
        private val section: Section?,
        private val refersTo: FeedItem) : (Boolean) -> Unit {

    override fun invoke(active: Boolean) {
        val session = owner.verificationSession
        if (!active) {
            session?.end()
            return
        }
        session?.start()
        if (!owner.adShown) {
            owner.adShown = true
            session?.recordImpression()
            val flintAd = owner.item.flintAd ?: refersTo.flintAd
            if (flintAd != null && owner.item.dfpNativeCustomTemplateAd == null) {
                AdManager2.logImpression(flintAd.impressionValue, AdManager2.ImpressionEvent.IMPRESSION,
                        flintAd.impression_tracking_urls, false, flintAd)
            }
        }
    }
}
