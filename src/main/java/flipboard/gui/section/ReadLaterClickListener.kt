/*
 * Handles the read-later menu row. It saves the item for later through SocialActions, then submits
 * a read_later usage event for the item. The event carries the item's service and the section.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions
import app.usage.UsageEventTracker

internal class ReadLaterClickListener(private val activity: FlipboardActivity, private val item: FeedItem,
                                      private val section: Section, private val text: String, private val isProfileCover: Boolean,
                                      private val anchorView: View?, private val menuView: View?, private val position: Int,
                                      private val view: View?) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        // The action runs before tracking, so the event is submitted after readLater returns.
        SocialActions.readLater(activity, item, section)
        // Unlike the show-less event, this one passes the item's own service.
        UsageEventTracker.track(
                UsageEvent.EventCategory.item, UsageEvent.EventAction.read_later, section,
                item, item.service)
                .submit()
    }
}
