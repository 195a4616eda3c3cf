package flipboard.gui.section

import flipboard.model.FeedItem
import io.reactivex.functions.Function

/**
 * Rx function mapping a feed item to its items list, which may be null.
 */
internal object ItemChildrenExtractor : Function<FeedItem, List<FeedItem>?> {
    override fun apply(feedItem: FeedItem): List<FeedItem>? {
        return feedItem.items
    }
}
