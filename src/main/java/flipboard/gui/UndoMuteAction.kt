/*
 * Undo callback for a mute: unmutes the event item's source domain through Account2. It then posts
 * an UNMUTED_SOURCE event for the same item on itemActions, so subscribers see the reversal.
 */
package flipboard.gui

import flipboard.service.Account2

internal class UndoMuteAction(
    private val owner: ItemActionEventHandler,
    private val event: Account2.ItemActionEvent) : () -> Unit {

    override fun invoke() {
        owner.service.unmuteSources(listOf(event.item.sourceDomain))
        owner.service.itemActions.post(Account2.ItemActionEvent(
            Account2.ItemActionMessage.UNMUTED_SOURCE,
            event.item))
    }
}
