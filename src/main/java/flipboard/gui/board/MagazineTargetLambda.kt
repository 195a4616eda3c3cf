/*
 * Action-list row handler. When a row is tapped it ignores the view holder and opens the
 * delete-section dialog for the section, passing the magazine's magazineTarget, the event data and
 * the source.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

internal class MagazineTargetLambda(val activity: FlipboardActivity, val section: Section, val magazine: Magazine, val eventData: UsageEvent.MethodEventData, val source: String) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        MagazineActions.showDeleteSectionDialog(activity, section, eventData, source, magazine.magazineTarget)
    }
}
