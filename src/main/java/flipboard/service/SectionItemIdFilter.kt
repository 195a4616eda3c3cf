package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Keeps only items that FeedUpdater.isItemValid accepts for this request id.
 */
internal class SectionItemIdFilter<T>(private val sectionId: Long) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return FeedUpdater.isItemValid(sectionId, it)
    }
}
