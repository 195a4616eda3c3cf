package flipboard.gui.section

import flipboard.service.Section
import io.reactivex.functions.Predicate

/**
 * Passes the "section is up to date" events.
 */
internal object SectionEventFilter : Predicate<Section.SectionEvent> {
    override fun test(event: Section.SectionEvent): Boolean = event is Section.SectionEvent.IsUpToDate
}
