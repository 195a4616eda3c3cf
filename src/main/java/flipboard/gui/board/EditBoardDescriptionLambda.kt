package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

/**
 * Same as EditBoardTitleLambda except it passes false to openBoardEditor, which edits the
 * description. The view holder argument is not used.
 */
internal class EditBoardDescriptionLambda(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val usageData: UsageEvent.MethodEventData,
        private val navFrom: String) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        BoardEditor.openBoardEditor(activity, section, false, usageData, navFrom)
    }
}
