package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Drops items that DatabaseHandler reports as excluded for this section and these fetch options.
 */
internal class ExcludedItemFilter<T>(private val sectionId: Long,
                            private val options: SectionFetchOptions) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return !DatabaseHandler.isItemExcluded(DatabaseHandler.instance, sectionId, it, options)
    }
}
