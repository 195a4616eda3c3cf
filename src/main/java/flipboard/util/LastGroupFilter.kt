package flipboard.util

import flipboard.gui.section.Group
import flipboard.model.FeedItem

/**
 * Drops items already shown on the last regular page, by id. Without such a page every item is
 * kept.
 */
internal class LastGroupFilter(private val lastRegularGroup: Group?) : (FeedItem) -> Boolean {
    private val shownIds: Set<String> = lastRegularGroup?.items?.mapNotNull { it.id }?.toSet() ?: emptySet()

    override fun invoke(item: FeedItem): Boolean = item.id == null || item.id !in shownIds
}
