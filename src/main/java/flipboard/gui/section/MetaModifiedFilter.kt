/*
 * Passes only MetaModified events for the page's own section, so subscribers never see events for
 * other sections or events of other kinds.
 */
package flipboard.gui.section

import flipboard.service.Section

internal class MetaModifiedFilter(private val owner: SectionPage)
    : io.reactivex.functions.Predicate<Section.SectionEvent> {
    override fun test(it: Section.SectionEvent): Boolean =
        it.section == owner.section && it is Section.SectionEvent.MetaModified
    }
