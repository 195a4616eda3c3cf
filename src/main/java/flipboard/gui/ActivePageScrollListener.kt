/*
 * Re-checks the wrapper's visible items after each scroll with vertical movement; scrolls where dy
 * is 0 are ignored.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView

class ActivePageScrollListener(private val owner: ActivePageRecyclerViewWrapper) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy != 0) {
            owner.updateVisibleViews(true)
        }
    }
}
