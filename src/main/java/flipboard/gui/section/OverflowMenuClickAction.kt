/*
 * Tap handler for an item action row. It asks SocialActions.addItemToSection to add the feed item
 * from the given activity and section, tagging the usage event as overflow_menu and passing the
 * label along. The holder, flag, views and position stored at construction are not passed to that
 * call.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

internal class OverflowMenuClickAction(private val activity: FlipboardActivity,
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
        SocialActions.instance.addItemToSection(activity, feedItem, section, UsageEvent.MethodEventData.overflow_menu, label)
    }
}
