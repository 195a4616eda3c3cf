package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Keeps only items that DatabaseHandler.isItemValid accepts for this section id.
 */
internal class SectionItemIdFilter<T>(private val sectionId: Long) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return DatabaseHandler.isItemValid(DatabaseHandler.instance, sectionId, it)
    }
}
