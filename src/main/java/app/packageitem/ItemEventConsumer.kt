package app.packageitem

import flipboard.service.Section
import io.reactivex.functions.Consumer

/**
 * Forwards [Section.SectionItemEvent]s to the owner, first clearing the stored event for the owner's
 * section when a fetch starts.
 */
class ItemEventConsumer(private val owner: ItemCallbacks) : Consumer<Section.SectionItemEvent> {
    override fun accept(sectionEvent: Section.SectionItemEvent) {
        if (sectionEvent is Section.SectionItemEvent.FetchStarted) {
            // Removed before forwarding, so the handler runs with no stored event for this
            // section.
            owner.getSectionLoader().sectionEvents.remove(owner.section)
        }
        owner.handleSectionEventFor(owner, sectionEvent)
    }
}
