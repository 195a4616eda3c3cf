package flipboard.gui.search

/**
 * A tapped recent or trending search is searched for, with its kind as the nav source.
 */
internal class TypeaheadCallback(private val view: SearchView) : (String, String) -> Unit {
    override fun invoke(keyword: String, type: String) {
        view.submittedQuery = keyword
        view.performSearch(keyword, type)
    }
}
