package flipboard.gui.section.community

import flipboard.gui.board.BoardEditor
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Profile tile menu entry: opens the edit options of one of the user's boards.
 */
internal class EditBoardAction(
    private val section: Section,
    private val controller: MagazineGridController,
    private val tile: GroupRow,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        BoardEditor.showSectionOptions(controller.activity, section, UsageEvent.MethodEventData.overflow_menu, "profile")
    }
}
