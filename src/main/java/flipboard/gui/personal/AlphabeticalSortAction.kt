/*
 * Switches the list to alphabetical sort when this menu item is picked. It keeps the filter
 * category and search text currently held in the owner's view model.
 */
package flipboard.gui.personal

import flipboard.gui.personal.TocView.SortOrder
import flipboard.util.ActionListItemViewHolder

internal class AlphabeticalSortAction(private val owner: SortMenuClickListener) : (ActionListItemViewHolder) -> Unit {

    fun applyAlphabetical(it: ActionListItemViewHolder) {
        owner.owner.applyFilter(owner.owner.viewModel.filterCategory, owner.owner.viewModel.searchText, SortOrder.ALPHABETICAL, true)
    }

    override fun invoke(p1: ActionListItemViewHolder) = applyAlphabetical(p1)
}
