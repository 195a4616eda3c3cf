/*
 * When an MRAID ad fails to load, this logs the ad's impression URLs as an UNPLACED event through
 * the loader's ad manager and reports the error.
 */
package flipboard.service

import flipboard.model.Ad
import flipboard.util.reportCrash
import io.reactivex.functions.Consumer

internal class ImpressionFailureHandler(private val loader: MraidAdLoader, private val ad: Ad) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // loading the MRAID ad failed
        loader.service.logImpression(ad, ad.impression_tracking_urls, AdManager2.ImpressionEvent.UNPLACED)
        reportCrash(e)
    }
}
