/*
 * Tap handler for an item action row that starts SocialActions.showItemAnimation for the feed
 * item. It passes the section, the label and position, with anchorView and parentView as the
 * views, and null in the slot between label and parentView.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

internal class ItemShareClickAction(private val activity: FlipboardActivity,
                                   private val feedItem: FeedItem,
                                   private val section: Section,
                                   private val label: String,
                                   private val flag: Boolean,
                                   private val anchorView: View?,
                                   private val parentView: View?,
                                   private val position: Int,
                                   private val itemView: View?)
    : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        // Both views are nullable and are passed through unchanged, so a null anchor or parent
        // reaches showItemAnimation as null.
        SocialActions.instance.showItemAnimation(activity, anchorView, section, feedItem, label, null, parentView, position)
    }
}
