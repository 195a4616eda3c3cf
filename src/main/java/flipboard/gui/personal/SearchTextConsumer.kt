/*
 * Reapplies the filter with each new search text, keeping the view model's current category and
 * sort order.
 */
package flipboard.gui.personal

import io.reactivex.functions.Consumer

internal class SearchTextConsumer(private val fragment: TocView) : Consumer<CharSequence> {
    override fun accept(t: CharSequence) {
        fragment.applyFilter(fragment.viewModel.filterCategory, t, fragment.viewModel.sortOrder, true)
    }
}
