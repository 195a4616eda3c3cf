package flipboard.gui.community

import flipboard.model.CommunityListResult
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Sets the flag shared with LeaveGroupLogger to 1, then clears membership locally and tells
 * account listeners that groups changed.
 */
internal class LeaveGroupHandler<T: CommunityListResult>(val host: LeaveGroupDialogListener, val success: Ref.IntRef) : Consumer<T> {
    override fun accept(result: T) {
        success.element = 1
        host.section.meta.isMember = false
        CommunityJoinButton.setJoinedState(host.joinButton, false)
        FlipboardManager.instance.account.eventBus.post(Account2.UserEvent(Account2.Message.COMMUNITY_GROUP_UPDATED, FlipboardManager.instance.account, null))
    }
}
