package flipboard.service

import flipboard.model.FeedItem
import java.util.WeakHashMap

/**
 * Maps strings to FeedItem objects.
 */
object FeedItemCache {
    val instance: FeedItemCache get() = this

    /**
     * Weak keys let an entry vanish once its id string is no longer referenced elsewhere. 200 is
     * only the initial capacity.
     */
    private val cache = WeakHashMap<String, FeedItem>(200)

    /**
     * Attempts to put the `item` into the cache, and returns the previous entry under
     * `item.id` if any existed.
     */
    fun cacheItem(item: FeedItem): FeedItem? = cache.put(item.id, item)

    /**
     * Returns a previously cached FeedItem with the corresponding `id`, if it exists.
     */
    fun getCachedItem(id: String) = cache[id]
}
