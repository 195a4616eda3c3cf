/*
 * Keeps each section's feed items, sidebar groups and metadata on disk, keyed by the section's
 * remoteId, in three persisters built on first use. Save, read and clear calls run on the calling
 * thread, while the observe methods wrap reads in Observables on the io scheduler.
 */
package flipboard.io

import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.service.ConfigStore
import flipboard.service.Section
import flipboard.toolbox.deleteFile
import app.ui.observeOnMainThread
import flipboard.toolbox.persist.DiskPersister
import app.ui.subscribeOnIo
import io.reactivex.Observable

object ItemCache {

    /**
     * Each factory runs only on first access through the getters below, so a cache directory
     * appears only once that cache is used.
     */
    private val itemPersisterLazy = lazy(ItemCacheFactory)

    private val sidebarPersisterLazy = lazy(SidebarCacheFactory)

    private val metaPersisterLazy = lazy(MetaCacheFactory)

    @JvmStatic
    fun observeItems(section: Section): Observable<List<FeedItem>> {
        // Reading happens in map on the io scheduler, and with no observeOn the list is delivered
        // on that thread too.
        return Observable.just(section)
                .subscribeOnIo()
                .map(ReadItemsFromDisk)
    }

    @JvmStatic
    fun observeSidebarGroups(section: Section): Observable<List<SidebarGroup>> {
        // Unlike observeItems, results switch to the main thread, and subscribeOnIo still moves
        // the upstream read onto io.
        return Observable.just(section.remoteId)
                .map(SidebarGroupsLoader)
                .subscribeOnIo()
                .observeOnMainThread()
    }

    /**
     * Passes the label to deleteFile and swallows any exception, so the caller's work continues.
     */
    private fun deleteCacheFile(msg: String) {
        try {
            deleteFile(msg)
        } catch (ex: Exception) {
            // failures here are ignored
        }
    }

    @JvmStatic
    fun saveItemsToDisk(section: Section?, rehydrating: Boolean) {
        deleteCacheFile("ItemCache:saveItemsToDisk")
        if (section != null && section.items.isNotEmpty()) {
            val maxItemCount = ConfigStore.config.maxSavedItemCount
            // When rehydrating, items are kept from the front until the running count exceeds
            // maxSavedItemCount; a group adds its child count, or 1 if its items are null. With a
            // max of 5 and items plain, group of 3, group of 2, the counts run 1, 4, 6, so only
            // the first two are saved.
            val items = if (rehydrating) {
                var cnt = 0
                section.items.takeWhile { item ->
                    if (item.isGroup) {
                        cnt += (item.items?.size ?: 1)
                    } else {
                        cnt++
                    }
                    cnt <= maxItemCount
                }
            } else {
                section.items
            }
            itemPersister.write(section.remoteId, items)
        }
    }

    @JvmStatic
    fun saveMetaToDisk(section: Section?) {
        deleteCacheFile("ItemCache:saveMetaToDisk")
        if (section != null) {
            metaPersister.write(section.remoteId, section.meta2)
        }
    }

    fun loadMeta(section: Section): Section.Meta? {
        return metaPersister.read(section.remoteId, Section.Meta::class.java)
    }

    @JvmStatic
    fun saveSidebarToDisk(section: Section?) {
        deleteCacheFile("ItemCache:saveSidebarToDisk")
        if (section != null) {
            sidebarPersister.write(section.remoteId, section.sidebarGroups2)
        }
    }

    @JvmStatic
    fun clearSection(section: Section?) {
        deleteCacheFile("ItemCache:clear")
        if (section != null) {
            itemPersister.remove(section.remoteId)
            sidebarPersister.remove(section.remoteId)
            metaPersister.remove(section.remoteId)
        }
    }

    @JvmStatic
    fun getCachedItems(section: Section?): List<FeedItem> {
        return if (section != null) {
            readItemsFromDisk(section.remoteId)
        } else {
            ArrayList()
        }
    }

    @JvmStatic
    fun clearAll() {
        itemPersister.clear()
        sidebarPersister.clear()
        metaPersister.clear()
    }

    /**
     * A null remoteId, or a read that returns null, gives an empty list.
     */
    @JvmStatic
    fun readItemsFromDisk(remoteId: String?): List<FeedItem> {
        deleteCacheFile("ItemCache:readItemsFromDisk")
        val typeToken = FeedItemListType()
        return remoteId?.let { itemPersister.read(remoteId, typeToken.type) } ?: emptyList()
    }

    private val itemPersister: DiskPersister get() = itemPersisterLazy.value

    private val metaPersister: DiskPersister get() = metaPersisterLazy.value

    internal val sidebarPersister: DiskPersister get() = sidebarPersisterLazy.value

}
