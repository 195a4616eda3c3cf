/*
 * Opens a bottom sheet listing the current user's followers, then records a tap_followers usage
 * event in the profile category.
 */
package flipboard.gui.board

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import flipboard.gui.userlist.FollowersView
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

internal class FollowersDialogAction(private val context: Context) : () -> Unit {

    override fun invoke() {
        val dialog = BottomSheetDialog(context)
        val user = FlipboardManager.instance.user
        val uid = user.uid
        // This is null when the user has no "flipboard" account, and FollowersView still receives
        // it.
        val account = user.getAccount("flipboard")?.name
        val followersView = FollowersView(context, uid, account).createView()
        dialog.setContentView(followersView)
        dialog.show()

        // The event is submitted after show(), so it is logged whether or not the list loads.
        UsageEvent.create(UsageEvent.EventAction.tap_followers, UsageEvent.EventCategory.profile).submit()
    }

}
