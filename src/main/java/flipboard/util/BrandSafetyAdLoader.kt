package flipboard.util

import e.b.d.f_2
import flipboard.service.AdManager2
import flipboard.service.AdTracking

/**
 * Loads the brand safety keys of the ad, then emits the ad holder.
 * Without brand safety data the ad holder is emitted right away.
 */
internal class BrandSafetyAdLoader(private val parent: AdPlacer, val adHolder: AdManager2.AdHolder) : f_2<AdManager2.AdHolder, e.b.p<AdManager2.AdHolder>> {

    override fun apply(it: AdManager2.AdHolder): e.b.p<AdManager2.AdHolder> {
        val brandsafety = parent.ad.brandsafety
        // Null or blank brand safety data skips the fetch and emits the incoming holder, while the
        // fetch path emits the constructor's adHolder.
        if (brandsafety == null || brandsafety.isBlank())
            return e.b.p.b(it)

        // The consumer and mapper both receive this loader.
        return AdTracking.instance.fetchBrandSafetyKeys(brandsafety)
                .c(BrandSafetyKeysConsumer(this))
                .d(BrandSafetyAdMapper(this))
    }
}
