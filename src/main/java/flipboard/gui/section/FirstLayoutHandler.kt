package flipboard.gui.section

import io.reactivex.functions.Consumer

/**
 * First layout of a community's cover stories once the paginator is ready: the shown page counts
 * as landed, so its ads and follow-up pages are placed.
 */
internal class FirstLayoutHandler(private val presenter: SectionPresenter) : Consumer<Any> {
    override fun accept(ignored: Any) {
        presenter.paginator.onPageLanded(presenter.flipView.currentPageIndex)
    }
}
