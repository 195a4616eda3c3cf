/*
 * Sets the category filter to ALL when this menu item is picked. It keeps the search text and sort
 * order from the owner's view model.
 */
package flipboard.gui.personal

import flipboard.gui.personal.TocView.FilterCategory
import flipboard.util.ActionListItemViewHolder

internal class ShowAllFilterAction(private val owner: SortMenuClickListener) : (ActionListItemViewHolder) -> Unit {

    fun applyShowAll(it: ActionListItemViewHolder) {
        owner.owner.applyFilter(FilterCategory.ALL, owner.owner.viewModel.searchText, owner.owner.viewModel.sortOrder, true)
    }

    override fun invoke(p1: ActionListItemViewHolder) = applyShowAll(p1)
}
