/*
 * Handles the show-less menu row. It records the user's wish to see less like this item, passing
 * the stored text and reason through FeedItemMenus. It then submits a tap_show_less usage event
 * for the item and section. Unlike read-later, that event passes null where the service goes.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionListItemViewHolder
import app.usage.UsageEventTracker

internal class ShowLessClickListener(private val text: CharSequence?, private val activity: FlipboardActivity, private val item: FeedItem,
                                     private val section: Section, private val reason: String, private val isProfileCover: Boolean,
                                     private val anchorView: View?, private val menuView: View?, private val position: Int,
                                     private val view: View?) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.showLessLikeThis(activity, item, section, text, reason)
        UsageEventTracker.track(
                UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_show_less, section,
                item, null)
                .submit()
    }
}
