package flipboard.gui.section

import flipboard.flip.FlipView

/**
 * A page of the section was selected: the paginator places ads and loads more around it, and its videos play.
 */
internal class PageChangedHandler(private val presenter: SectionPresenter, private val pager: FlipView) : (Int, Boolean) -> Unit {
    override fun invoke(page: Int, animated: Boolean) {
        presenter.paginator.onPageLanded(page)
        presenter.playbackController.onPageSelected()
    }
}
