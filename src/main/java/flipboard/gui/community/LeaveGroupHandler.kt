/*
 * Success consumer for a leave request. It sets the shared success flag to 1, which
 * LeaveGroupLogger reports. It also clears the section's membership, shows the button unjoined and
 * posts COMMUNITY_GROUP_UPDATED for the current user.
 */
package flipboard.gui.community

import flipboard.model.CommunityListResult
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.User
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class LeaveGroupHandler(val host: LeaveGroupDialogListener, val success: Ref.IntRef) : Consumer<CommunityListResult> {
    override fun accept(result: CommunityListResult) {
        success.element = 1
        host.section.meta.isMember = false
        host.joinButton.applyJoinedState(false)
        User.eventBus.post(Account2.UserEvent(User.Message.COMMUNITY_GROUP_UPDATED, FlipboardManager.instance.user, null))
    }
}
