/*
 * Click handler that accepts an invite to a section for the given InviteView.
 */
package flipboard.gui

import android.view.View
import flipboard.gui.section.GroupMagazineInvites
import flipboard.model.Invite
import flipboard.service.Section
import flipboard.util.LoginManager
import flipboard.util.getActivity

internal class InviteClickListener(
        val owner: InviteView,
        val section: Section,
        val invite: Invite,
        val callback: (Boolean) -> Unit)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // With a pending account, acceptance goes through requireAccountForInvite, which receives
        // an InviteActionRunnable wrapping the same acceptInviteFor call; otherwise the invite is
        // accepted at once.
        if (LoginManager.hasPendingAccount()) {
            GroupMagazineInvites.requireAccountForInvite(owner.getActivity(),
                    section, invite, InviteActionRunnable(this))
        } else {
            owner.acceptInviteFor(section, invite, callback)
        }
    }
}
