/*
 * Lets through only MetaModified events whose section isSameSection as the listener's, so other
 * sections' changes never refresh this button.
 */
package flipboard.gui.community

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal class MetaModifiedFilter(val owner: JoinButtonAttachListener) : Predicate<Section.SectionEvent> {
    override fun test(it: Section.SectionEvent) = it is Section.SectionEvent.MetaModified && it.section.isSameSection(owner.section)
}
