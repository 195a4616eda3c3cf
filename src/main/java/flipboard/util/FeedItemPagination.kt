package flipboard.util

import flipboard.gui.section.Group
import flipboard.model.FeedItem
import kotlin.jvm.internal.Ref

/**
 * Returns a [Sequence] of [FeedItem]s with items not meeting a criteria removed.
 *
 * @return the paginated [FeedItem]s[Sequence].
 */
fun Sequence<FeedItem>.paginate(precedingGroups: List<Group>): Sequence<FeedItem> {
    // This is null when no REGULAR group precedes the page.
    val lastRegularGroup = precedingGroups.findLast { it.pageType == Group.Type.REGULAR }
    val lastAdItem = Ref.ObjectRef<FeedItem?>()
    lastAdItem.element = null
    val filteredItems = mutableListOf<FeedItem>()

    // The order matters. AdSplitter fills filteredItems and lastAdItem, which
    // BrandSafetyAdFilter then reads. Both are shared across the returned sequence.
    return this
            .filter(LastGroupFilter(lastRegularGroup))
            .filter(LastGroupSecondaryFilter(lastRegularGroup))
            .onEach(AdSplitter(lastAdItem, filteredItems))
            .filter(BrandSafetyAdFilter(filteredItems, lastAdItem))
}
