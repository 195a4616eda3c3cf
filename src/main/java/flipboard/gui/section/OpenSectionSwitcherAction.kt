/*
 * Header edit-button action that starts the section switcher for the mapper section's remoteId.
 */
package flipboard.gui.section

import flipboard.util.IntentFactory

internal class OpenSectionSwitcherAction(private val mapper: ContributorRowsMapper) : () -> Unit {
    override fun invoke() {
        IntentFactory.startSectionSwitcher(mapper.fragment.activity, mapper.fragment.section.remoteId, "fast_section_switcher")
    }
}
