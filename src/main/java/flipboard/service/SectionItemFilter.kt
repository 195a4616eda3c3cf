package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Keeps only items that DatabaseHandler.canUpdateSection allows for this section id.
 */
internal class SectionItemFilter<T>(private val sectionId: Long) : Predicate<FeedItem> {
    override fun test(it: FeedItem): Boolean {
        return DatabaseHandler.canUpdateSection(DatabaseHandler.instance, sectionId, it)
    }
}
