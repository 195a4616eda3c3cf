package flipboard.gui.search

/**
 * A "see all" row switches to its category's tab.
 */
internal class TabCategoryCallback(private val view: SearchView) : (String) -> Unit {
    override fun invoke(category: String) {
        view.trackMoreTapped(category)
        view.selectTab(category)
    }
}
