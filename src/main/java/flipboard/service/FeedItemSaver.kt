/*
 * Hands each feed item emitted by a load to FeedUpdater, which processes it into the section under
 * a fixed update id and listener.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

internal class FeedItemSaver(private val updateId: Long, private val section: Section,
                            private val listener: LikeFailureMessages) : Consumer<FeedItem> {
    override fun accept(item: FeedItem) {
        FeedUpdater.instance.processFeedItem(updateId, item, section, true, listener)
    }
}
