package flipboard.gui.section.community

import flipboard.gui.board.MagazineActions
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Profile tile menu entry: opens the edit menu of one of the user's magazines.
 */
internal class EditMagazineAction(
    private val section: Section,
    private val magazine: Magazine,
    private val controller: MagazineGridController,
    private val tile: GroupRow,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        MagazineActions.showMagazineEditMenu(controller.activity, section, magazine, UsageEvent.MethodEventData.overflow_menu, "profile")
    }
}
