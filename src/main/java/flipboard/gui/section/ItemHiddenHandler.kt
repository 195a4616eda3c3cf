/*
 * For an ItemHidden user bus message about a group item, hides that item in the presenter's
 * paginator by id; every other message is ignored.
 */
package flipboard.gui.section

import flipboard.service.Account2

internal class ItemHiddenHandler(private val owner: SectionPresenter)
    : io.reactivex.functions.Consumer<Account2.UserBusMessage> {
    override fun accept(it: Account2.UserBusMessage) {
        if (it is Account2.ItemHidden) {
            if (it.item.isGroup) {
                // A group item whose id is null is skipped.
                it.item.id?.let { itemId -> owner.paginator.hideItem(itemId) }
            }
        }
    }

}
