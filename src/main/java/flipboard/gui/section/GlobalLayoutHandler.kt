package flipboard.gui.section

import android.view.ViewTreeObserver

/**
 * Tells the paginator the size of the pages once the pager is laid out, so it can lay out items.
 */
internal class GlobalLayoutHandler(private val presenter: SectionPresenter) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val flipView = presenter.flipView
        if (flipView.width > 0 && flipView.height > 0) {
            presenter.paginator.setViewSize(flipView.width, flipView.height)
        }
    }
}
