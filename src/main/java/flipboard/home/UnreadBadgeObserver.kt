/*
 * Shows the notifications badge while the current user has at least one unread notification and
 * hides it at zero, without reading the event's payload.
 */
package flipboard.home

import android.view.View
import io.reactivex.functions.Consumer
import flipboard.service.FlipboardManager
import flipboard.service.User

class UnreadBadgeObserver(private val presenter: TabletTocPagerAdapter)
    : Consumer<User.UserEvent> {

    override fun accept(user: User.UserEvent) {
        presenter.notificationsBadge.visibility = if (FlipboardManager.instance.user.unreadNotificationCount > 0) View.VISIBLE else View.GONE
    }
}
