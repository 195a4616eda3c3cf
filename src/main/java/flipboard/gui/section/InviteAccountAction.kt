package flipboard.gui.section

/**
 * Runs after the account needed for an invite was created: the invite is accepted in the dialog
 * that asked for it.
 */
internal class InviteAccountAction(private val owner: InviteAction) : () -> Unit {
    override fun invoke() {
        GroupMagazineInvites.acceptInviteInDialog(owner.activity, owner.section, owner.invite, owner.view)
    }
}
