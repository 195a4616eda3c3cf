/*
 * Stores each brand-safety key set it receives, null included, on the target loader's ad holder,
 * replacing the previous value.
 */
package flipboard.util

import flipboard.model.BrandSafetyKeys
import io.reactivex.functions.Consumer

internal class BrandSafetyKeysConsumer<T>(private val target: BrandSafetyAdLoader) : Consumer<BrandSafetyKeys?> {
    @Throws(Exception::class)
    override fun accept(keys: BrandSafetyKeys?) {
        target.adHolder.brandSafetyKeys = keys
    }

}
