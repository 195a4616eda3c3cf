/*
 * Reply-button listener that opens the first referred-by item in the notifications section. It
 * casts the adapter's context to Activity, so the adapter must be built with an Activity.
 */
package flipboard.gui.notifications

import android.app.Activity
import android.view.View
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

internal class ReferredByClickListener internal constructor(private val referredByItems: List<FeedItem>, private val adapter: NotificationsAdapter, private val item: FeedItem) : View.OnClickListener {

    override fun onClick(v: View) {
        IntentFactory.openFeedItem(adapter.context as Activity, FlipboardManager.instance.user.notificationsSection,
                referredByItems[0], "notification_list", true, true, item.authorDisplayName)
    }
}
