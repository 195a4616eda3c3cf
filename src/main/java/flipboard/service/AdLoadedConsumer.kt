/*
 * Stamps a newly loaded ad with pacing and load time. It then stores the ad as the manager's
 * pending ad before handing it to the callback.
 */
package flipboard.service

import io.reactivex.functions.Consumer

internal class AdLoadedConsumer(private val manager: AdManager, private val section: Section, private val requestTime: Long,
                                private val callback: (AdManager2.AdHolder) -> Unit) : Consumer<AdManager2.AdHolder> {
    override fun accept(holder: AdManager2.AdHolder) {
        val adPacing = AdManager2.getAdPacing2(section, manager.adCount, false)
        holder.ad.run {
            min_items_before_shown = adPacing
            min_pages_before_shown = adPacing
            // Elapsed milliseconds since the request: a request at t=1000 finishing at t=1450
            // gives 450.
            loadingTime = System.currentTimeMillis() - requestTime
        }

        manager.pendingAd = holder
        callback(holder)
    }
}
