package flipboard.gui.section.cover

import android.view.View
import flipboard.gui.section.SectionNavigator
import flipboard.service.Section
import flipboard.util.IntentFactory

/**
 * A click listener for either the profile or magazine given a cover.
 * @param cover The cover to determine the right kind of section [Intent] for.
 * @param section The section to use when launching a magazine.
 */
internal class CoverMagazineClickListener(
        private val cover: SectionCover,
        private val section: Section
) : View.OnClickListener {
    override fun onClick(view: View) {
        // With more than one contributor, the tap opens the magazine, but only if the section
        // lists contributors. Otherwise it opens the profile section link, and does nothing when
        // there is none.
        if (cover.contributorCount > 1) {
            if (!section.contributors.isNullOrEmpty()) {
                cover.context.apply {
                    IntentFactory.openMagazine(this, section.remoteId, "magazine_cover")
                }
            }
        } else {
            val meta = section.meta
            meta.profileSectionLink?.let { sectionLink ->
                SectionNavigator.fromFeedSectionLink(sectionLink).openSection(cover.context, "magazine_cover")
            }
        }
    }
}
