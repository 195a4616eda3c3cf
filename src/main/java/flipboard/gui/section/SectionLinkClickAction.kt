/*
 * Function object that opens the given section link through SectionNavigator, tagging navigation
 * with the navFrom supplied at construction.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.ValidSectionLink

internal class SectionLinkClickAction(private val activity: FlipboardActivity, private val navFrom: String) : (ValidSectionLink) -> Unit {
    override fun invoke(sectionLink: ValidSectionLink) {
        SectionNavigator.fromValidSectionLink(sectionLink).openSection(activity, navFrom)
    }
}
