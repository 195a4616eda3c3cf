package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Drops the user metadata items, which FeedUpdater.handleUserMetadata applies to the user.
 */
internal class ExcludedItemFilter<T>(private val sectionId: Long,
                            private val options: SectionFetchOptions) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return !FeedUpdater.handleUserMetadata(sectionId, it, options)
    }
}
