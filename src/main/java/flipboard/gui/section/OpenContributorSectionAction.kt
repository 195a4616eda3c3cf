/*
 * Contributor row action that opens the tapped contributor's section, labelled
 * fast_section_switcher.
 */
package flipboard.gui.section

import android.content.Context
import flipboard.model.Commentary

internal class OpenContributorSectionAction(private val commentary: Commentary, private val mapper: ContributorRowsMapper) : () -> Unit {
    override fun invoke() {
        // Owners link to the magazine's profileSectionLink, and other contributors to their first
        // section link; with no link, nothing opens.
        val link = if (commentary.type == "owner") {
            mapper.fragment.section.meta2.profileSectionLink
        } else {
            commentary.sectionLinks.firstOrNull()
        }

        link?.let {
            SectionNavigator.fromFeedSectionLink(it)
                .openSection(mapper.fragment.activity as Context, "fast_section_switcher")
        }
    }
}
