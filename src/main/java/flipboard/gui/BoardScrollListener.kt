/*
 * On each vertical scroll, passes the top of the board's active view to setDefaultOffset when an
 * active view exists, then calls updateFloater.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView

/**
 * Scroll listener for a RecyclerView board.
 */
internal class BoardScrollListener(private val board: FloaterPresenter) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Horizontal-only scrolls leave the board untouched.
        if (dy != 0) {
            val guide = board.getActiveView()
            if (guide != null) {
                board.setDefaultOffset(guide.top)
            }
            board.updateFloater()
        }
    }
}
