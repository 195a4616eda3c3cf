/*
 * Maps every section event to the cover's contributor list by calling AvatarLoader with the
 * event's section and the cover's feedItem as read at apply time.
 */
package flipboard.gui.section.cover

import flipboard.gui.section.AvatarLoader
import flipboard.service.Section
import io.reactivex.functions.Function

internal class ContributorsMapper(private val cover: SectionCover) : Function<Section.SectionEvent, List<CoverContributor>> {
    override fun apply(sectionEvent: Section.SectionEvent): List<CoverContributor> {
        return AvatarLoader.contributorsFor(sectionEvent.section, cover.feedItem)
    }
}
