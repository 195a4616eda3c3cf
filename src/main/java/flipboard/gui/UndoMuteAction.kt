package flipboard.gui

import flipboard.service.Account2

internal class UndoMuteAction(
    private val owner: ItemActionEventHandler,
    private val event: Account2.ItemActionEvent) : () -> Unit {

    override fun invoke() {
        // Unmutes the item's source domain, then posts UNMUTED_SOURCE so subscribers see the undo.
        owner.service.unmuteSources(f.a.n.a(event.item.sourceDomain))
        owner.service.eventBus.post(Account2.ItemActionEvent(
            Account2.ItemActionMessage.UNMUTED_SOURCE,
            event.item))
    }
}
