package flipboard.gui.section

import flipboard.service.Section

/**
 * Keeps [selectedSections] in step with an unfollow row: selected rows are unfollowed on confirm.
 */
internal class SelectionToggleHandler(
    private val selectedSections: MutableSet<Section>,
    private val section: Section
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        if (selected) {
            selectedSections.add(section)
        } else {
            selectedSections.remove(section)
        }
    }
}
