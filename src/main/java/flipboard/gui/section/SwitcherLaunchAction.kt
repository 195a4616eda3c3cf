/*
 * Opens the given section in the switcher's parent activity through SectionNavigator, passing
 * "fast_section_switcher" as the navigation source.
 */
package flipboard.gui.section

import flipboard.model.TocSection
import flipboard.service.Section

internal class SwitcherLaunchAction(
    private val section: Section,
    private val sectionSwitcher: SubsectionsBuilder,
    private val tocSection: TocSection
) : () -> Unit {
    override fun invoke() {
        SectionNavigator.forSection(section).openSection(
            sectionSwitcher.parent.activity,
            "fast_section_switcher"
        )
    }
}
