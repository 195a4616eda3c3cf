package flipboard.gui.personal

internal class SearchTextConsumer(private val fragment: TocView) : e.b.d.e<CharSequence> {
    override fun accept(t: CharSequence) {
        // Each search text change refilters, keeping the current category and sort order.
        fragment.applyFilter(fragment.viewModel.filterCategory, t, fragment.viewModel.sortOrder, true)
    }
}
