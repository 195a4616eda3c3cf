package flipboard.gui.section.community

import flipboard.gui.board.BoardEditor
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Profile tile menu entry: personalizes a board built around a topic.
 */
internal class PersonalizeBoardAction(
    private val section: Section,
    private val controller: MagazineGridController,
    private val tile: GroupRow,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        BoardEditor.showBottomSheetMenu(controller.activity, section, UsageEvent.MethodEventData.personalize, "profile")
    }
}
