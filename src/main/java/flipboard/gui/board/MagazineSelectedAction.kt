/*
 * Function object attached to an action list row. Invoking it ignores the passed holder and opens
 * the magazine edit menu with the stored activity, section, magazine, usage data and source.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

internal class MagazineSelectedAction(val magazine: Magazine, val activity: FlipboardActivity, val section: Section,
                                      val usageData: UsageEvent.MethodEventData, val source: String) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(item: ActionListItemViewHolder) {
        MagazineActions.showMagazineEditMenu(activity, section, magazine, usageData, source)
    }
}
