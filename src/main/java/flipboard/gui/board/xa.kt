package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheetItem

/**
 * Same as DisableSectionLambda except it passes true to showBottomSheetMenu. The ActionSheetItem
 * argument is not used.
 */
internal class EnableSectionLambda(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val usageData: UsageEvent.MethodEventData,
        private val navFrom: String) : (ActionSheetItem) -> Unit {
    override fun invoke(it: ActionSheetItem) {
        BoardEditor.showBottomSheetMenu(activity, section, true, usageData, navFrom)
    }
}
