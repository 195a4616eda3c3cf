package flipboard.gui.search

import flipboard.model.SearchResultItem

/**
 * A tapped typeahead suggestion opens like a tapped search result.
 */
internal class SuggestionCallback(private val view: SearchView) : (Int, SearchResultItem) -> Unit {
    override fun invoke(index: Int, item: SearchResultItem) {
        view.openResultItem(index, item)
    }
}
