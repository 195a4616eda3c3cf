/*
 * Maps the fetched brand safety keys to the owning loader's ad holder and drops the keys
 * themselves.
 */
package flipboard.util

import flipboard.model.BrandSafetyKeys
import flipboard.service.AdManager2
import io.reactivex.functions.Function

internal class BrandSafetyAdMapper(private val owner: BrandSafetyAdLoader) : Function<BrandSafetyKeys, AdManager2.AdHolder> {
    override fun apply(it: BrandSafetyKeys): AdManager2.AdHolder = owner.adHolder
}
