/*
 * Fetches activity commentary for feed items, keyed by activity id, and keeps two maps shared by
 * every caller. pendingIds claims an id while its fetch is in flight, so concurrent calls skip it.
 * entryCache is a synchronized LRU map that holds the last commentary for each id as JSON.
 * fetchActivityForIds chooses between the network and the cache: network results are written by
 * cacheResult before the callback runs, and resolveFromCache rebuilds items from those entries
 * when the device is offline or on cellular. The companion picks which feed items are due for
 * activity and prefetches a window of groups around a position.
 */
package flipboard.service

import android.util.ArrayMap
import android.util.Log
import app.json.GsonHelper
import flipboard.toolbox.rx.ObserverAdapter as ActivitySubscriber
import app.ui.subscribeOnIo
import flipboard.gui.section.Group
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ActivityCommentaryCache {


    /**
     * Maintain a record of currently pending fetches to avoid duplication
     */
    private val pendingIds = ConcurrentHashMap<String, String>()

    /**
     * Cache the last commentary for an id
     */
    private val entryCache: MutableMap<String, String> = Collections.synchronizedMap(StringLruCache(100, 1.0f, true))

    /**
     * Fetch activity for one or more items
     * @param itemMap HashMap from id to Flipboard item
     */
    fun fetch(itemMap: Map<String, FeedItem>) = fetchActivity(itemMap)

    fun fetchActivity(itemMap: Map<String, FeedItem>) {
        fetchActivityForIds(itemMap.keys, CommentaryResultHandler(itemMap))
    }

    /**
     * Fetch activity for one or more ids
     */
    fun fetchActivityForIds(ids: Collection<String>, onFetchSuccess: (CommentaryResult) -> Unit) {
        // The filter has a side effect. It drops ids containing "synthetic" and atomically claims
        // each remaining id, because putIfAbsent returns null only for the first caller. An id
        // another call is already fetching is therefore left out. Every exit path below must
        // release the ids in checkedIds, or they stay blocked for good.
        val checkedIds = ids.filter { !it.contains("synthetic") && pendingIds.putIfAbsent(it, it) == null }

        if (activityLog.isEnabled) {
            Log.d(if (activityLog === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + activityLog.name,
                    "${checkedIds.size} of ${ids.size} ids need fetching")
        }
        // When every id was filtered out, the callback still runs synchronously, with an empty
        // item list. There is nothing to release here.
        if (checkedIds.isEmpty()) {
            val emptyResult = CommentaryResult()
            emptyResult.items = emptyList()
            onFetchSuccess(emptyResult)
            return
        }

        if (!FlipboardManager.instance.networkManager2.isConnected()) {
            // The claims are released before answering from the cache, so a later call can fetch
            // these ids once a connection returns.
            pendingIds.keys.removeAll(checkedIds)
            if (activityLog.isEnabled) {
                Log.d(if (activityLog === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + activityLog.name,
                        "not fetching activity for ${checkedIds.size} items, no connection")
            }
            resolveFromCache(checkedIds, onFetchSuccess)
            return
        }

        if (FlipboardManager.instance.networkManager2.isOnCellular()) {
            // Cellular is treated like no connection: no network fetch, and an answer from the
            // cache instead.
            pendingIds.keys.removeAll(checkedIds)
            if (activityLog.isEnabled) {
                Log.d(if (activityLog === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + activityLog.name,
                        "not fetching activity for ${checkedIds.size} items, no wifi")
            }
            resolveFromCache(checkedIds, onFetchSuccess)
            return
        }

        if (activityLog.isEnabled) {
            Log.d(if (activityLog === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + activityLog.name,
                    "fetching activity for ${checkedIds.size} items")
        }
        // Each result is cached before the callback sees it. doFinally releases the claimed ids on
        // completion, error or disposal alike.
        val o = FlipboardManager.instance.flapClient.getApiService().getActivity(checkedIds)
        o.subscribeOnIo()
                .doOnNext { result ->
                    cacheResult(result)
                    onFetchSuccess(result)
                }
                .doFinally { pendingIds.keys.removeAll(checkedIds) }
                .subscribe(ActivitySubscriber())
    }

    /**
     * Builds one item per id. A cached id is decoded from JSON and given ttl 60. An uncached id
     * gets a placeholder with ttl 10. A cached entry that fails to decode is left out. Example:
     * for ids [a, b] with only a cached, the result is [a (ttl 60), b (ttl 10)] and cachedCount is
     * 1. With an empty list, the callback is not called.
     */
    private fun resolveFromCache(ids: List<String>, onFetchSuccess: (CommentaryResult) -> Unit) {
        if (!ids.isEmpty()) {
            val items = mutableListOf<CommentaryResult.Item>()
            var cachedCount = 0
            ids.forEach { id ->
                val cache: String? = entryCache[id]
                var newItem: CommentaryResult.Item? = null
                if (cache != null) {
                    newItem = GsonHelper.fromJson(cache, CommentaryResult.Item::class.java)
                    if (newItem != null) {
                        newItem.ttl = 60
                        cachedCount++
                    }
                } else {
                    // placeholder item for an id that has no cached commentary yet
                    newItem = CommentaryResult.Item.make()
                    newItem.id = id
                    newItem.ttl = 10
                }
                if (newItem != null) {
                    items.add(newItem)
                }
            }
            if (cachedCount > 0 && activityLog.isEnabled) {
                Log.d(if (activityLog === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + activityLog.name,
                        "found $cachedCount cached entries of ${ids.size}")
            }
            val emptyResult = CommentaryResult()
            emptyResult.items = items
            onFetchSuccess(emptyResult)
        }
    }

    /**
     * Each returned item replaces any earlier entry for its id. StringLruCache evicts the least
     * recently used entry once there are more than 1000.
     */
    private fun cacheResult(result: CommentaryResult) {
        val items = result.items
        if (items != null) {
            for (item in items) {
                entryCache[item.id] = GsonHelper.toJson(item)
            }
        }
    }

    companion object {

        internal val activityLog = FlipLogger.getLogger("activity")


        /**
         * Generate a mapping of activityIds to Flipboard items
         * @param items Flipboard items
         * @param includeLinked Include or not the linked feed items
         * @return map of activity ids to items
         */
        fun mapByActivityId(items:List<FeedItem>, includeLinked:Boolean):Map<String, FeedItem> {
            // An empty input returns early, so no time is read and no map is built.
            if (items.isEmpty()) {
                return emptyMap()
            }
            var linkedAndCrosspostedItems: List<FeedItem> = items
            // With includeLinked, the items each entry refers to and its nested items are
            // appended. The originals are kept.
            if (includeLinked) {

                val linkedItems = items.mapNotNull { it.getRefersTo() }
                linkedAndCrosspostedItems = linkedAndCrosspostedItems + linkedItems


                val crossposts = items.flatMap { it.getItems()?: emptyList<FeedItem>() }
                linkedAndCrosspostedItems = linkedAndCrosspostedItems + crossposts

            }
            val result = ArrayMap<String, FeedItem>()
            // The time is read once, so every item is judged against the same instant.
            val now = System.currentTimeMillis()

            // Each candidate is replaced by its primary item. That item, and each of its cross
            // posts, is kept only if it can fetch activity, is due now, and has a non-null
            // activity id. A later item with the same id overwrites an earlier one.
            linkedAndCrosspostedItems.map { it.getPrimaryItem() }
                    .forEach { feedItem: FeedItem ->
                        if (feedItem.canFetchActivity() && feedItem.shouldFetchActivity(now)) {
                            val itemActivityId = feedItem.getItemActivityId()
                            if (itemActivityId != null) {
                                result[itemActivityId] = feedItem
                            }
                        }
                        val crossPosts = feedItem.getCrossPosts()
                        crossPosts?.forEach { crosspostItem ->
                            if (crosspostItem.canFetchActivity() && crosspostItem.shouldFetchActivity(now)) {
                                val itemActivityId = crosspostItem.getItemActivityId()
                                if (itemActivityId != null) {
                                    result[itemActivityId] = crosspostItem
                                }
                            }
                        }
                    }
            return result
        }

        /**
         * The core window is i-2 to i+2, clamped to the list. An empty groups list gives the empty
         * range 0..-1, so nothing is fetched.
         */
        fun prefetchAround(i:Int, groups:List<Group>) {
            val startIndex = (i-2).coerceAtLeast(0)
            val endIndex = (i+2).coerceAtMost(groups.size-1)
            val mainItems = (startIndex..endIndex).flatMap { groups[it].items }

            val preFetch = mapByActivityId(mainItems, true)

            if (preFetch.isNotEmpty()) {
                // If there are activityIds, allow a wider prefetch just of the items
                val preFetchStart = (i-5).coerceIn(0, startIndex)
                val preFetchEnd = (i+5).coerceIn(endIndex, groups.size - 1)

                val remainingRange = (preFetchStart..preFetchEnd).subtract(startIndex..endIndex)
                val remainingItems = remainingRange.flatMap { groups[it].items }
                val remainingPreFetch = mapByActivityId(remainingItems, true)

                // On duplicate activity ids, the entry from the outer groups wins, because the
                // right-hand map overrides the left.
                val fetch = preFetch + remainingPreFetch
                FlipboardManager.instance.activityFetcher.fetchActivity(fetch)
            }

        }

    }
}
