package flipboard.gui.search

import flipboard.model.SearchResultItem

/**
 * A tapped result row opens its result.
 */
internal class CategoryLoadCallback(private val view: SearchView) : (Int, SearchResultItem) -> Unit {
    override fun invoke(index: Int, item: SearchResultItem) {
        view.openResultItem(index, item)
    }
}
