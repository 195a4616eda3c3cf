package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * True for the item that resets the user (FeedUpdater.handleResetUser); the stream ends there.
 */
internal class SectionItemFilter<T>(private val sectionId: Long) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return FeedUpdater.handleResetUser(sectionId, it)
    }
}
