/*
 * A row of an action sheet: tapping it passes the activity, section, magazine and navigation data
 * on to MagazineActions.fetchMagazineSettings.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

/**
 * Action-sheet row that resets the magazine's cover.
 */
internal class ResetCoverAction(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val magazine: Magazine,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        // Nothing is done here with the tapped row's holder, so the whole result depends on
        // fetchMagazineSettings.
        MagazineActions.fetchMagazineSettings(activity, section, magazine, navMethod, navFrom)
    }
}
