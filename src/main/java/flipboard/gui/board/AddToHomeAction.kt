/*
 * Runs the add-to-home step when its row in the action sheet is tapped; the row's view holder is
 * not used.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

/**
 * Action-sheet row that adds the section to the home carousel and logs the edit.
 */
internal class AddToHomeAction(
        private val section: Section,
        private val activity: FlipboardActivity,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        // The section is added as a favorite first, then the chained call fetches it with
        // progress, tagged add_to_home with the navigation data.
        FavoriteSections.addFavorite2(section, navFrom)
                .fetchSectionWithProgress(activity, section, UsageEvent.EventDataType.add_to_home, navMethod, navFrom)
    }
}
