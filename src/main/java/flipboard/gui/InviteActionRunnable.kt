/*
 * Deferred action that accepts the listener's invite through its InviteView, reusing the
 * listener's section and callback.
 */
package flipboard.gui

internal class InviteActionRunnable(private val owner: InviteClickListener) : () -> Unit {

    override operator fun invoke() {
        acceptInvite()
    }

    private fun acceptInvite() {
        owner.owner.acceptInviteFor(owner.section, owner.invite, owner.callback)
    }

}
