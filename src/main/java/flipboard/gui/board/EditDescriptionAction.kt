/*
 * Wraps a tap on an action-sheet row in a function object that holds everything MagazineActions
 * needs, so the row can run it later.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

/**
 * Action-sheet row that opens the dialog for editing the magazine's description.
 */
internal class EditDescriptionAction(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val magazine: Magazine,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        // The stored activity, section, magazine and navigation data go straight to the
        // description dialog.
        MagazineActions.showEditDescriptionDialog(activity, section, magazine, navMethod, navFrom)
    }
}
