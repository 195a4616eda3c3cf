package flipboard.util

import flipboard.gui.section.Group
import flipboard.model.FeedItem

/**
 * Drops items whose story (the item they wrap, or themselves) is already shown on the last
 * regular page, so a story does not follow itself under another wrapper.
 */
internal class LastGroupSecondaryFilter(private val lastRegularGroup: Group?) : (FeedItem) -> Boolean {
    private val shownPrimaryIds: Set<String> = lastRegularGroup?.items?.mapNotNull { it.primaryItem.id }?.toSet() ?: emptySet()

    override fun invoke(item: FeedItem): Boolean {
        val primaryId = item.primaryItem.id
        return primaryId == null || primaryId !in shownPrimaryIds
    }
}
