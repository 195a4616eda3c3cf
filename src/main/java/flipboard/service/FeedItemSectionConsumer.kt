/*
 * Hands each emitted feed item to FeedUpdater.processFeedItem with this id, section and listener,
 * passing false as the fourth argument.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

internal class FeedItemSectionConsumer(private val feedItemId: Long, private val section: Section,
                                       private val listener: LikeFailureMessages)
    : Consumer<FeedItem> {
    override fun accept(item: FeedItem) {
        FeedUpdater.instance.processFeedItem(feedItemId, item, section, false, listener)
    }
}
