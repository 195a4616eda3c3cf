/*
 * Action-list row handler that ignores the passed view holder and opens the privacy toggle dialog
 * for the given section and magazine, passing on the stored usage event data and source string.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder

internal class SectionEventLambda(
        val activity: FlipboardActivity,
        val section: Section,
        val magazine: Magazine,
        val eventData: UsageEvent.MethodEventData,
        val source: String
): (ActionListItemViewHolder) -> Unit
{
    override fun invoke(it: ActionListItemViewHolder)
    {
        MagazineActions.showPrivacyToggleDialog(activity, section, magazine, eventData, source)
    }
}
