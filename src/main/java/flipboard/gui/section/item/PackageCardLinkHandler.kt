package flipboard.gui.section.item

import flipboard.gui.section.SectionNavigator
import flipboard.model.ValidSectionLink
import flipboard.util.getActivity

/** A link tapped in a package card's byline opens the linked section (an author's profile). */
internal class PackageCardLinkHandler(private val card: PackageCardView) : (ValidSectionLink) -> Unit {
    override fun invoke(sectionLink: ValidSectionLink) {
        SectionNavigator.fromValidSectionLink(sectionLink).openSection(card.getActivity(), "package_card")
    }
}
