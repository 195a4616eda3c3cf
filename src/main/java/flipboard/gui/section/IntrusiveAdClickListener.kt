/*
 * When its menu row is tapped, files a report on the item in the section. It passes the stored
 * text along with fixed "intrusiveads" and "intrusive_ad" values and false.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

internal class IntrusiveAdClickListener(private val section: Section, private val item: FeedItem, private val activity: FlipboardActivity,
                                        private val text: String) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.reportWithListeners(activity, item, section, text, "intrusiveads", "intrusive_ad", false)
    }
}
