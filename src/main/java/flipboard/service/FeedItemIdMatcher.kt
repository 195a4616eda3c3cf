/*
 * Rx filter that passes FeedUpdater.handleResetUser's result through unchanged, keeping items for
 * which it returns true.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

internal class FeedItemIdMatcher(private val feedItemId: Long) : Predicate<FeedItem> {
    override fun test(item: FeedItem): Boolean {
        return FeedUpdater.instance.handleResetUser(feedItemId, item)
    }
}
