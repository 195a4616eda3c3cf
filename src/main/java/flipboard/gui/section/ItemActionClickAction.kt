/*
 * Tap handler for one row of an item action list. Each tap calls SocialActions.likeItemForSocial
 * with the activity, the section, feedItem, the separate item argument and the label.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

/**
 * Two FeedItem values, item and feedItem, reach likeItemForSocial in different argument positions,
 * so swapping them when building this action changes the call.
 */
internal class ItemActionClickAction(private val item: FeedItem,
                                    private val activity: FlipboardActivity,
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
        val socialActions = SocialActions.instance
        socialActions.likeItemForSocial(activity, section, feedItem, item, label)
    }
}
