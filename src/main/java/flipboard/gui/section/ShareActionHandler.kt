/*
 * Used as a callback for an action list entry. Invoking it ignores the given view holder and shows
 * the infringement dialog for the stored item, section, activity and source through FeedItemMenus.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

internal class ShareActionHandler(
    private val section: Section,
    private val item: FeedItem,
    private val activity: FlipboardActivity,
    private val source: String
) : (ActionListItemViewHolder) -> Unit {
    fun onShareSelected(it: ActionListItemViewHolder) {
        FeedItemMenus.showInfringementDialog(activity, item, section, source)
    }

    override fun invoke(p1: ActionListItemViewHolder) = onShareSelected(p1)
}
