package flipboard.gui.search

/**
 * Logs which source's social "more" row was tapped.
 */
internal class ItemSelectCallback(private val view: SearchView) : (String) -> Unit {
    override fun invoke(source: String) {
        view.trackMoreTapped("social_$source")
    }
}
