package flipboard.util

import flipboard.model.Ad
import flipboard.model.BrandSafetyKeys
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import io.reactivex.Completable

/**
 * Keeps ads away from content their advertiser does not want to appear next to. An ad's brand
 * safety keys name the topics it must not share a page with; an item is compared by its topic
 * links.
 */
object BrandSafetyChecker {

    /**
     * Whether the item may be shown next to the ad: none of the item's topics (by remote id or
     * title, ignoring case) is among the ad's keys. Without keys every item is safe.
     */
    @JvmStatic
    fun isBrandSafe(item: FeedItem, ad: Ad, keys: BrandSafetyKeys?): Boolean {
        val blocked = keys?.keys?.map { it.toLowerCase() }?.toSet()
        if (blocked.isNullOrEmpty() || item.primaryItem.flintAd === ad) {
            return true
        }
        val topics = item.primaryItem.sectionLinks.orEmpty().flatMap { listOfNotNull(it.remoteid, it.title) }
        return topics.none { it.toLowerCase() in blocked }
    }

    /**
     * Completes when every item is safe for the ad, and fails otherwise.
     */
    @JvmStatic
    fun check(items: List<FeedItem>, ad: Ad, keys: BrandSafetyKeys?): Completable = Completable.fromAction {
        val unsafe = items.firstOrNull { !isBrandSafe(it, ad, keys) }
        if (unsafe != null) {
            throw IllegalStateException("Item ${unsafe.id} is not brand safe for ad ${ad.ad_id}")
        }
    }

    /**
     * Gives the ad's items among [items] the holder, so its current brand safety keys are used
     * when the items are paginated.
     */
    @JvmStatic
    fun updateKeys(items: List<FeedItem>, holder: AdManager2.AdHolder) {
        for (item in items) {
            if (item === holder.ad.item || item.primaryItem === holder.ad.item?.primaryItem) {
                item.adHolder = holder
            }
        }
    }
}
