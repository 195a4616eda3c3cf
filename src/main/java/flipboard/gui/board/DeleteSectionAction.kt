/*
 * Adapts the delete entry of the section action sheet: when chosen it opens the delete
 * confirmation for the section's own boardId, ignoring the clicked row.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

internal class DeleteSectionAction(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(it: ActionListItemViewHolder) {
        onSelected(it)
    }

    private fun onSelected(it: ActionListItemViewHolder) {
        // onFavoritesChanged is omitted, so the dialog's default no-op is used.
        BoardEditor.showDeleteSectionDialog(section, activity, section.boardId, navMethod, navFrom)
    }
}
