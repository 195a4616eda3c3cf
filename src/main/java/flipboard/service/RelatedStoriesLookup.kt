package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Function

/**
 * Hands out the related story when the delaying stream emits.
 */
internal class RelatedStoriesLookup(private val item: FeedItem) : Function<Any, FeedItem> {
    override fun apply(ignored: Any): FeedItem = item
}
