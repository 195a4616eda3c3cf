/*
 * Passes only FetchTriggered, FetchEnded and Error section item events to the notifications
 * handler, dropping every other event type.
 */
package flipboard.gui.notifications

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal object SectionItemEventFilter : Predicate<Section.SectionItemEvent> {
    override fun test(event: Section.SectionItemEvent): Boolean {
        return event is Section.SectionItemEvent.FetchTriggered
                || event is Section.SectionItemEvent.FetchEnded
                || event is Section.SectionItemEvent.Error
    }
}
