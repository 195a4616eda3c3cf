package flipboard.service

import flipboard.model.FeedItem

/**
 * The item to show for an item id that came with an intent: the cached copy when there is one.
 */
object FeedItemResolver {
    @JvmStatic
    fun resolve(item: FeedItem?): FeedItem? {
        val id = item?.id ?: return item
        return FeedItemCache.getCachedItem(id) ?: item
    }
}
