/*
 * Converts server feed sections into Section objects. For each one, it reuses the user's own
 * section with that remote id, or else a known favorite with that id, before building a new one
 * from the feed data. Each result is added to the global favorites and receives its masthead logo
 * and dynamic-feed metadata from its feed section.
 */
package flipboard.io

import flipboard.model.FeedSection
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.functions.Function

object FeedSectionsToSectionsMapper: Function<List<FeedSection>, List<Section>> {
    override fun apply(it: List<FeedSection>): List<Section> {
        val results = ArrayList<Section>(it.size)
        for (feedSection in it) {
            var section: Section? = FlipboardManager.instance.user[feedSection.remoteid]
            if (section == null) {
                section = FavoriteSections.favoriteSections.firstOrNull { it.getRemoteId() == feedSection.remoteid }
            }
            if (section == null) {
                // Only sections found in neither source get a new TOC section, filled from the
                // feed fields; a null subsection list becomes an empty one.
                val tocSection = TocSection(feedSection.remoteid)
                tocSection.set_private(feedSection._private)
                tocSection.setService(feedSection.service)
                tocSection.setTitle(feedSection.title)
                tocSection.setDescription(feedSection.description)
                tocSection.setImage(feedSection.image)
                tocSection.setFeedType(feedSection.feedType)
                tocSection.setBoardId(feedSection.boardId)
                tocSection.setSubsections(feedSection.subsections ?: emptyList())
                section = Section(tocSection)
            }
            // Copies the TOC section's remote id onto the section, whichever of the three sources
            // it came from.
            section.setRemoteId(section.getTocSection().remoteid)
            FavoriteSections.favoriteSections = FavoriteSections.favoriteSections + section
            // These two fields are overwritten on every pass, including for reused sections.
            section.getMeta().let { info ->
                info.setMastheadLogoDark(feedSection.mastheadLogoDark)
                info.setDynamicFeed(feedSection.dynamicFeed)
            }
            results.add(section)
        }
        return results
    }

}
