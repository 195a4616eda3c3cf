/*
 * Turns the ad list from one ad query into ad holders for the page between startIndex and endIndex
 * by passing it to NativeAdHelper.fetchNetworkAds, together with the manager's persistent video
 * settings and next ad number.
 */
package flipboard.service

import flipboard.model.Ad
import flipboard.util.NativeAdHelper
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class AdPlacementMapper(
        private val manager: AdManager,
        private val startIndex: Int,
        private val endIndex: Int,
        private val section: Section
): Function<List<Ad>, Observable<AdManager2.AdHolder>> {
    /**
     * adCount + 1 is the number of the ad about to be placed; for example, it is 2 once one ad has
     * been shown.
     */
    override fun apply(adsList: List<Ad>): Observable<AdManager2.AdHolder> = NativeAdHelper.fetchNetworkAds(
            adsList, startIndex, endIndex, manager.isPersistentVideoEnabled,
            manager.canShowPersistentVideo, AdManager.isDfpPersistentVideoEnabled,
            manager.adQueryConfig, section, null, manager.adCount + 1)
}
