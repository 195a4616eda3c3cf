/*
 * Rx filter that keeps a feed item only when FeedUpdater.handleUserMetadata returns false for it.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

internal class ExcludeFeedItemFilter(private val feedItemId: Long, private val excludeState: SectionFetchOptions) : Predicate<FeedItem> {
    override fun test(item: FeedItem): Boolean {
        return !FeedUpdater.instance.handleUserMetadata(feedItemId, item, excludeState)
    }
}
