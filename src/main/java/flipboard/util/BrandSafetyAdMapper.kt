package flipboard.util

import e.b.d.f_2
import flipboard.model.BrandSafetyKeys
import flipboard.service.AdManager2

internal class BrandSafetyAdMapper(private val owner: BrandSafetyAdLoader) : f_2<BrandSafetyKeys, AdManager2.AdHolder> {
    /**
     * The fetched keys are ignored; the owner's ad holder is emitted.
     */
    override fun apply(it: BrandSafetyKeys): AdManager2.AdHolder = owner.adHolder
}
