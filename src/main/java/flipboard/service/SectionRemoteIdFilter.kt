package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

/**
 * Keeps the items of one section of a multi-section refresh: those whose section id is the
 * section's remote id.
 */
internal class SectionRemoteIdFilter(private val remoteId: String?) : Predicate<FeedItem> {
    override fun test(item: FeedItem): Boolean = item.sectionID == remoteId
}
