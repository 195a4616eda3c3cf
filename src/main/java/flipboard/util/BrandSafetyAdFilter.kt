/*
 * Pagination predicate that keeps or drops a feed item by comparing ads and items through their
 * brand-safety keys.
 */
package flipboard.util

import flipboard.model.FeedItem
import kotlin.jvm.internal.Ref

internal class BrandSafetyAdFilter(
        private val items: List<FeedItem>,
        private val lastAdItem: Ref.ObjectRef<FeedItem?>) : Function1<FeedItem, Boolean> {

    override fun invoke(itemToPaginate: FeedItem): Boolean {
        val adHolder = itemToPaginate.adHolder
        // An item with its own brand-safety keys passes only if every item in items is brand safe
        // for its ad; an empty list lets it pass.
        return if (adHolder?.brandSafetyKeys != null) {
            if (items.isNotEmpty()) {
                items.all { BrandSafetyChecker.isBrandSafe(it, adHolder.ad, adHolder.brandSafetyKeys) }
            } else {
                true
            }
        } else {
            // Other items are checked against the last ad in lastAdItem; with no such ad or keys,
            // the item passes.
            val itemToCompareBrandSafetyTagsWith = lastAdItem.element?.adHolder?.brandSafetyKeys
            val adToEvaluateBrandSafetyFor = lastAdItem.element?.flintAd
            if (adToEvaluateBrandSafetyFor != null && itemToCompareBrandSafetyTagsWith != null) {
                BrandSafetyChecker.isBrandSafe(itemToPaginate, adToEvaluateBrandSafetyFor, itemToCompareBrandSafetyTagsWith)
            } else {
                true
            }
        }
    }
}
