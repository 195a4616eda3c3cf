/*
 * Swaps an item that has an id but no type for the full item already held under that id, so a
 * stream of feed items can be resolved one at a time through apply.
 */
package flipboard.service

import android.util.Log
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import io.reactivex.functions.Function

internal class AbbreviatedItemResolver constructor(private val itemsById: Map<String, FeedItem>,
                                          private val sectionId: Long) : Function<FeedItem, FeedItem> {
    override fun apply(item: FeedItem): FeedItem {
        val id = item.id
        val type = item.type
        // Only items with an id and no type are looked up; any other item falls through to the
        // final return unchanged.
        if (id != null && type == null) {
            val existingMatch = itemsById[id]
            if (existingMatch != null) {
                // The stored item is changed in place to take the incoming section id, so the
                // entry in the map changes too.
                existingMatch.sectionID = item.sectionID
                return existingMatch
            } else {
                val logger = FeedUpdater.updateFeedLogger
                if (logger.isEnabled()) {
                    Log.d(if (logger === FlipLogger.MAIN) FlipLogger.logTag else "${FlipLogger.logTag}: ${logger.name}",
                            "[$sectionId]     couldn't find existing item match for abbreviated item (${id})")
                }
            }
        }

        return item
    }
}
