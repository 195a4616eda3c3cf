/*
 * Lets through only ContributorsUpdated events whose section matches the constructor's section
 * according to isSameSection, and drops all other events.
 */
package flipboard.gui.section.cover

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal class ContributorsUpdatedFilter(private val section: Section) : Predicate<Section.SectionEvent> {
    override fun test(sectionEvent: Section.SectionEvent): Boolean {
        return sectionEvent is Section.SectionEvent.ContributorsUpdated && sectionEvent.section.isSameSection(section)
    }
}
