package flipboard.gui.notifications

import android.view.View

/**
 * The refresh button reloads the notifications.
 */
internal class NotificationsRefreshClickListener(private val owner: NotificationsView) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.refreshSection()
    }
}
