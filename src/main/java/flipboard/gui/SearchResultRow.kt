package flipboard.gui

import android.view.ViewTreeObserver

/**
 * After every layout pass of the list, recounts which rows are on screen.
 */
internal class SearchResultRow(private val owner: ActivePageRecyclerViewWrapper) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        owner.updateVisibleViews(true)
    }
}
