/*
 * Rx filter that keeps a feed item exactly when FeedUpdater.isItemValid accepts it for this id.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

internal class FeedItemIdFilter(private val feedItemId: Long) : Predicate<FeedItem> {
    override fun test(item: FeedItem): Boolean {
        return FeedUpdater.instance.isItemValid(feedItemId, item)
    }
}
