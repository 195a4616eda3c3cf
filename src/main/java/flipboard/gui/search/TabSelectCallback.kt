package flipboard.gui.search

/**
 * A "see more" row of a category without its own tab loads that category's next page in place.
 * pageKey is the row's page key and index the row's position, where the new results go.
 */
internal class TabSelectCallback(private val view: SearchView) : (String, String, Int) -> Unit {
    override fun invoke(pageKey: String, category: String, index: Int) {
        view.trackMoreTapped(category)
        view.loadSearchPage(category, pageKey, index)
    }
}
