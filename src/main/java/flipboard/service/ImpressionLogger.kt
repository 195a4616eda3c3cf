/*
 * Logs an IMPRESSION event for the flint ad that a native ad emitter refers to. Nothing happens if
 * the holder's ad already has an impression logged, and nothing is logged if there is no flint ad.
 */
package flipboard.service

private class ImpressionLogger(private val parent: NativeAdEmitter): Function0<Unit> {
    override fun invoke() {
        if (parent.adHolder.ad.impressionLogged) {
            return
        }

        AdManager.markImpressionPending()
        parent.refersTo.flintAd?.let {
            parent.owner.manager.logImpression(it, it.impression_tracking_urls, AdManager2.ImpressionEvent.IMPRESSION)
        }
    }
}
