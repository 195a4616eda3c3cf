/*
 * Menu action that first runs the onSelect callback and then opens a delete dialog. Boards go
 * through BoardEditor, which also gets the section's lookupKey, and everything else goes through
 * MagazineActions; both receive the navigation method and source.
 */
package flipboard.gui.section.community

import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardEditor
import flipboard.gui.board.MagazineActions
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class SectionDeleteAction(
    private val onSelect: () -> Unit,
    private val section: Section,
    private val activity: FlipboardActivity,
    private val navMethod: UsageEvent.MethodEventData,
    private val navFrom: String
) : () -> Unit {
    override fun invoke() {
        onSelect()
        if (section.isBoard()) {
            BoardEditor.showDeleteSectionDialog(section, activity, section.lookupKey, navMethod, navFrom)
        } else {
            MagazineActions.showDeleteSectionDialog(activity, section, navMethod, navFrom)
        }
    }
}
