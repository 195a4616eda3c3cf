/*
 * On each item action event from the account, refreshes the owner's item action view with true,
 * whatever the event holds.
 */
package flipboard.gui.section.item

import flipboard.service.Account2
import io.reactivex.functions.Consumer

internal class ItemActionConsumer internal constructor(private val owner: ItemController) : Consumer<Account2.ItemActionEvent> {
    override fun accept(itemActionEvent: Account2.ItemActionEvent) {
        owner.itemActionView.refresh(true)
    }
}
