/*
 * Before mapping a batch to NewItem events, it rebuilds the section's TOC item when the section
 * has items but no TOC item. It starts a section refresh when the batch is empty or the section
 * needs a fetch, but only if the section is not synthetic and networking is enabled.
 */
package flipboard.service

import flipboard.model.FeedItem
import flipboard.service.Section.SectionItemEvent
import io.reactivex.functions.Function

/**
 * Maps items into the appropriate SectionItemEvent type, triggering an update if necessary.
 */
internal class NewItemsEventMapper<T, R>(private val section: Section) : Function<List<FeedItem>, List<SectionItemEvent.NewItem>> {

    private fun FeedItem.toNewItemEvent(): SectionItemEvent.NewItem {
        return SectionItemEvent.NewItem(false, this)
    }

    override fun apply(itemsToEmit: List<FeedItem>): List<SectionItemEvent.NewItem> {
        // ensure we have a TOC item
        val updateTocItem = section.tocItem == null && !section.items.isEmpty()
        if (updateTocItem) {
            section.refreshTocItem()
        }

        val shouldRefresh = !section.isSynthetic() && FlipboardManager.instance.networkManager2.getEnabled()
        // For example, an empty batch on a non-synthetic section with networking on triggers a
        // refresh even when needsFetch is false.
        val needsUpdate = itemsToEmit.isEmpty() || section.needsFetch()
        if (shouldRefresh && needsUpdate) {
            val message = "Refreshing feed (${itemsToEmit.isEmpty()}, ${section.needsFetch()})"
            println(message)
            FeedUpdater.refreshSection(section, true)
        }

        return itemsToEmit.map { it.toNewItemEvent() }
    }
}
