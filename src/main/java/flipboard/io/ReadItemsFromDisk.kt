package flipboard.io

import flipboard.model.FeedItem
import flipboard.service.Section
import io.reactivex.functions.Function

/**
 * The items of the section kept on disk.
 */
internal object ReadItemsFromDisk : Function<Section, List<FeedItem>> {
    override fun apply(section: Section): List<FeedItem> = ItemCache.readItemsFromDisk(section.remoteId)
}
