/*
 * Merges the TAM custom targeting key values with the fixed valueMap and fetches a DFP native ad
 * with the result. On a shared key, valueMap's entry wins, because Map plus keeps the right-hand
 * value.
 */
package flipboard.util

import flipboard.model.DfpAdSize
import flipboard.service.AdManager2
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class TamTargetingAdLoader(private val parent: AdPlacer, private val adHolder: AdManager2.AdHolder, private val bannerSizes: List<DfpAdSize>?, private val valueMap: Map<String, Any>, private val categoryExclusions: List<String>?) : Function<Map<String, Any>, Observable<AdManager2.AdHolder>> {

    override fun apply(tamCustomTargetingKeyValues: Map<String, Any>): Observable<AdManager2.AdHolder> {
        val customTargeting = tamCustomTargetingKeyValues + valueMap
        return NativeAdHelper.fetchDfpNativeAd(adHolder, parent.isFirstSlot, bannerSizes, customTargeting, categoryExclusions)
    }
}
