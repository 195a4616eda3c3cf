/*
 * Runs on the first layout pass only, then stores the visible item range from the presenter's
 * layout manager in the presenter.
 */
package app.packageitem

import android.view.View

/**
 * Captures the initial layout's visible indexes as firstVisibleIndex and lastVisibleIndex.
 */
class InitialLayoutListener(private val presenter: ItemCallbacks) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removing the listener first keeps later layout passes from overwriting the recorded
        // range.
        v.removeOnLayoutChangeListener(this)

        with(presenter) {
            // -1 marks an unset first index, so an existing value is kept; lastVisibleIndex is
            // overwritten on every call.
            if (firstVisibleIndex == -1) {
                firstVisibleIndex = layoutManager.findFirstVisibleItemPosition()
            }

            lastVisibleIndex = layoutManager.findLastVisibleItemPosition()
        }
    }
}
