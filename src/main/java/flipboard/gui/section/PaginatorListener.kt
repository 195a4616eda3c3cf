package flipboard.gui.section

/**
 * Hands the paginator's pages to the presenter's pager adapter and scrubber.
 */
internal class PaginatorListener(private val presenter: SectionPresenter) : (List<Group>) -> Unit {
    override fun invoke(pages: List<Group>) {
        presenter.adapter?.groups = pages
        presenter.scrubber?.setNumberOfPages(pages.size)
    }
}
