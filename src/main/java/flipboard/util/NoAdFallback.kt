package flipboard.util

import flipboard.model.Ad
import flipboard.service.AdManager2
import io.reactivex.functions.Function

/**
 * When every ad of the list failed, the first one is emitted marked as "no-ad", so the slot is
 * filled with nothing instead of the stream failing.
 */
internal class NoAdFallback(private val ads: List<Ad>) : Function<Throwable, AdManager2.AdHolder> {
    override fun apply(error: Throwable): AdManager2.AdHolder {
        val ad = ads[0]
        ad.ad_type = "no-ad"
        return AdManager2.AdHolder(ad)
    }
}
