/*
 * Tap handler for a share row in an item action list. It shares the feed item from its section
 * through the Messenger proxy when the proxy reports itself enabled. Otherwise it falls back to
 * the general share flow in SocialActions, which gets the activity and the label.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FacebookMessengerProxy
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

internal class FacebookMessengerShareAction(private val activity: FlipboardActivity,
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
        // The enabled flag is read on each tap, not at construction, so the choice follows its
        // value at the moment of the tap.
        if (FacebookMessengerProxy.isEnabled) {
            FacebookMessengerProxy.share(section, feedItem)
        } else {
            SocialActions.instance.shareItem(activity, feedItem, section, label)
        }
    }
}
