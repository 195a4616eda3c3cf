/*
 * Click handler for the find-friends button: it calls IntentFactory.openScreen with the list
 * view's activity, the current user's id and the source "notification".
 */
package flipboard.gui.notifications

import android.view.View
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

internal class FindFriendsClickListener(private val view: NotificationsListView) : View.OnClickListener {

    override fun onClick(v: View) {
        IntentFactory.openScreen(view.activity, FlipboardManager.instance.user.userId, "notification")
    }
}
