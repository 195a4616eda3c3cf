/*
 * When its menu row is tapped, opens the off-topic dialog for the item. It passes the same
 * reportable list object it was given.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

internal class ItemShareClickListener(private val items: MutableList<FeedItemMenus.Reportable>, private val section: Section, private val item: FeedItem,
                                      private val activity: FlipboardActivity, private val text: String) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.showOffTopicDialog(activity, item, section, text, items)
    }
}
