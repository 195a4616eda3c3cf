package flipboard.gui.section

/**
 * Hands the paginator's pages to the presenter's pager adapter and scrubber, and the page in view to its playback.
 */
internal class PaginatorListener(private val presenter: SectionPresenter) : (List<Group>) -> Unit {
    override fun invoke(pages: List<Group>) {
        presenter.adapter?.groups = pages
        presenter.scrubber?.setNumberOfPages(pages.size)
        // The page in view may be new (the first one laid out): its videos play.
        presenter.flipView.post { presenter.playbackController.onPageSelected() }
    }
}
