/*
 * Builds and shows an action sheet from the owner's current view-model state. The sheet has two
 * sort choices and, after a divider, four filter categories. The entry that matches the current
 * sort order or filter category is shown as checked, and tapping an entry hands the choice back to
 * the owner.
 */
package flipboard.gui.personal

import android.view.View
import flipboard.app.R
import flipboard.util.ActionSheet

internal class SortMenuClickListener(owner: TocView) : View.OnClickListener {
    val owner = owner

    override fun onClick(v: View?) {
        val sheet = ActionSheet.create(this.owner.activity)
        // The checked flags come from the view model when the sheet is built, so a change made
        // after opening is not reflected until the sheet is shown again.
        sheet.addActionRes(R.string.sort_toc_tiles_by_my_order, checked = this.owner.viewModel.sortOrder == TocView.SortOrder.USER_DEFINED, onClick = UserOrderSortAction(this))
        sheet.addActionRes(R.string.sort_toc_tiles_alphabetical, checked = this.owner.viewModel.sortOrder == TocView.SortOrder.ALPHABETICAL, onClick = AlphabeticalSortAction(this))
        sheet.addDivider()
        sheet.addActionRes(R.string.all_tiles, checked = this.owner.viewModel.filterCategory == TocView.FilterCategory.ALL, onClick = ShowAllFilterAction(this))
        sheet.addActionRes(R.string.sort_toc_tiles_by_just_people, checked = this.owner.viewModel.filterCategory == TocView.FilterCategory.PROFILES, onClick = ProfilesFilterAction(this))
        // Magazines and social sources call applyFilter directly. The current search text and sort
        // order are passed through unchanged, so only the category changes.
        sheet.addActionRes(R.string.sort_toc_tiles_by_just_magazines, checked = this.owner.viewModel.filterCategory == TocView.FilterCategory.MAGAZINES, onClick = {
            this.owner.applyFilter(TocView.FilterCategory.MAGAZINES, this.owner.viewModel.searchText, this.owner.viewModel.sortOrder, true)
        })
        sheet.addActionRes(R.string.sort_toc_tiles_by_social_sources, checked = this.owner.viewModel.filterCategory == TocView.FilterCategory.SOCIAL_SOURCES, onClick = {
            this.owner.applyFilter(TocView.FilterCategory.SOCIAL_SOURCES, this.owner.viewModel.searchText, this.owner.viewModel.sortOrder, true)
        })
        // The sheet is created fresh on every click, so no sheet state carries over between
        // openings.
        sheet.show()
    }
}
