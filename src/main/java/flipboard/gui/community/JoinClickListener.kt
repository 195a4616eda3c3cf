/*
 * Handles taps on a community join button: a member is offered the leave dialog, and a non-member
 * joins directly. If LoginManager reports a pending account, the tap instead starts login and
 * returns without joining or leaving. Only after a RESULT_OK login are the user's communities
 * fetched, and JoinStateUpdater sets the button from that list on the main thread.
 */
package flipboard.gui.community

import android.app.Activity
import android.view.View
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import flipboard.activities.AccountLoginActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.LoginManager

internal class JoinClickListener(val controller: CommunityJoinButton, val section: Section) : View.OnClickListener {
    override fun onClick(view: View) {
        if (LoginManager.hasPendingAccount()) {
            AccountLoginActivity.startLoginForResult(controller.activity, false, false, "group", 1337, false) { resultCode, intent ->
                if (resultCode == Activity.RESULT_OK) {
                    FlipboardManager.instance.flapClient.communities().observeOnMainThread().doOnNext(JoinStateUpdater(this@JoinClickListener)).subscribe(EventObserver())
                }
            }
            return
        }

        if (section.meta.isMember) {
            controller.showLeaveGroupDialogFor(section)
        } else {
            controller.joinCommunityGroup(section)
        }
    }
}
