/*
 * Switches the category filter to PROFILES when this menu item is picked. It keeps the search text
 * and sort order read from the owner's view model.
 */
package flipboard.gui.personal

import flipboard.gui.personal.TocView.FilterCategory
import flipboard.util.ActionListItemViewHolder

internal class ProfilesFilterAction(private val owner: SortMenuClickListener) : (ActionListItemViewHolder) -> Unit {

    fun applyProfilesFilter(it: ActionListItemViewHolder) {
        owner.owner.applyFilter(FilterCategory.PROFILES, owner.owner.viewModel.searchText, owner.owner.viewModel.sortOrder, true)
    }

    override fun invoke(p1: ActionListItemViewHolder) = applyProfilesFilter(p1)
}
