package flipboard.util

import e.b.d.f_2
import flipboard.service.AdManager2

internal class TamTargetingAdLoader(private val parent: AdPlacer, private val adHolder: AdManager2.AdHolder, private val keys: List<String>, private val valueMap: Map<String, Any?>, private val fallback: List<String>) : f_2<Map<String, Any?>, e.b.p<AdManager2.AdHolder>> {

    override fun apply(tamCustomTargetingKeyValues: Map<String, Any?>): e.b.p<AdManager2.AdHolder> {
        // On a key collision valueMap wins, since the right operand of + overrides.
        val customTargeting = tamCustomTargetingKeyValues + valueMap
        return NativeAdHelper.fetchDfpNativeAd(adHolder, parent.isFirstSlot, keys, customTargeting, fallback)
    }
}
