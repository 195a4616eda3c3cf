package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheetItem

/**
 * Same as EnableSectionLambda except it passes false to showBottomSheetMenu. The ActionSheetItem
 * argument is not used.
 */
internal class DisableSectionLambda(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val usageData: UsageEvent.MethodEventData,
        private val navFrom: String) : (ActionSheetItem) -> Unit {
    override fun invoke(it: ActionSheetItem) {
        BoardEditor.showBottomSheetMenu(activity, section, false, usageData, navFrom)
    }
}
