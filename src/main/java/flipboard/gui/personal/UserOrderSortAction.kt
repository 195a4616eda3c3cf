/*
 * Switches to the user-defined sort order when this menu item is picked. It keeps the filter
 * category and search text from the owner's view model.
 */
package flipboard.gui.personal

import flipboard.gui.personal.TocView.SortOrder
import flipboard.util.ActionListItemViewHolder

internal class UserOrderSortAction(private val owner: SortMenuClickListener) : (ActionListItemViewHolder) -> Unit {

    fun applyUserOrder(it: ActionListItemViewHolder) {
        owner.owner.applyFilter(owner.owner.viewModel.filterCategory, owner.owner.viewModel.searchText, SortOrder.USER_DEFINED, true)
    }

    override fun invoke(p1: ActionListItemViewHolder) = applyUserOrder(p1)
}
