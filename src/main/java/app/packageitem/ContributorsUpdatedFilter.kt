/*
 * Filters section events: only a ContributorsUpdated event whose section remoteId equals
 * owner.owner.section's remoteId passes, and every other event type yields false.
 */
package app.packageitem

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal class ContributorsUpdatedFilter(
    private val owner: CoverAttachObserver
) : Predicate<Section.SectionEvent> {

    override fun test(sectionEvent: Section.SectionEvent): Boolean {
        return (sectionEvent as? Section.SectionEvent.ContributorsUpdated)?.let { contributorsUpdated ->
            contributorsUpdated.section.remoteId == owner.owner.section.remoteId
        } == true
    }
}
