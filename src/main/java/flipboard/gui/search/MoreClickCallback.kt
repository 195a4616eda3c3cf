package flipboard.gui.search

/**
 * A social "more" row shows the rest of its group's results in place of the row.
 */
internal class MoreClickCallback(private val view: SearchView) : (String, Int) -> Unit {
    override fun invoke(group: String, index: Int) {
        view.showPendingCategory(group, index)
    }
}
