package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Keeps the related stories that are items: those with a type (the last line of the stream has
 * none).
 */
internal object RelatedStoryFilter : Predicate<FeedItem> {
    override fun test(item: FeedItem): Boolean = item.type != null
}
