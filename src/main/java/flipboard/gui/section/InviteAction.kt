/*
 * Accepts a magazine invite from a dialog. If an account is still pending, it first routes through
 * requireAccountForInvite with an InviteAccountAction callback.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.model.Invite
import flipboard.service.Section
import flipboard.util.LoginManager

internal class InviteAction(val view: ActionDialog, val activity: FlipboardActivity,
                            val section: Section, val invite: Invite) : Function0<Unit> {
    override fun invoke() {
        // A pending account means acceptance cannot happen yet. The callback gets this action so
        // it can reach the view, activity, section and invite.
        if (LoginManager.hasPendingAccount()) {
            GroupMagazineInvites.requireAccountForInvite(activity, section, invite, InviteAccountAction(this))
        } else {
            GroupMagazineInvites.acceptInviteInDialog(activity, section, invite, view)
        }
    }
}
