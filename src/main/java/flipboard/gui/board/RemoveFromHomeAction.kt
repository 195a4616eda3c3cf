package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

/**
 * Action-sheet row that removes the section from the home carousel and logs the edit. The row's
 * subtitle already tells what happens, so no confirmation follows.
 */
internal class RemoveFromHomeAction(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        FavoriteSections.removeFavorites(listOf(section), navFrom)
                .fetchSectionWithProgress(activity, section, UsageEvent.EventDataType.remove_from_home, navMethod, navFrom)
    }
}
