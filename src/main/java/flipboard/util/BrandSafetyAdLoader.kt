package flipboard.util

import flipboard.service.AdManager2
import flipboard.service.AdTracking
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Loads the brand safety keys of the ad, then emits the ad holder.
 * Without brand safety data the ad holder is emitted right away.
 */
internal class BrandSafetyAdLoader(private val parent: AdPlacer, val adHolder: AdManager2.AdHolder) : Function<AdManager2.AdHolder, Observable<AdManager2.AdHolder>> {

    override fun apply(it: AdManager2.AdHolder): Observable<AdManager2.AdHolder> {
        val brandsafety = parent.ad.brandsafety
        // Null or blank brand safety data skips the fetch and emits the incoming holder, while the
        // fetch path emits the constructor's adHolder.
        if (brandsafety == null || brandsafety.isBlank())
            return Observable.just(it)

        // The consumer and mapper both receive this loader.
        return AdTracking.instance.fetchBrandSafetyKeys(brandsafety)
                .doOnNext(BrandSafetyKeysConsumer<Any>(this))
                .map(BrandSafetyAdMapper(this))
    }
}
