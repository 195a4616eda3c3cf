/*
 * Keeps the owner's filter bar sliding with the list and refreshes visible items when scrolling
 * settles. It also hides the keyboard when a scroll begins. The owner's scrollOffset holds the
 * bar's translation between scroll callbacks.
 */
package flipboard.gui.personal

import android.support.v7.widget.RecyclerView
import app.ui.ActivityUtils

internal class ToolbarScrollListener(owner: TocView) : RecyclerView.OnScrollListener() {
    val owner = owner
    /**
     * Last seen RecyclerView scroll state; 0 is idle, so the first real scroll counts as a start.
     */
    private var scrollState = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // A zero-delta callback comes from a layout pass rather than a user scroll, so visible
        // items are refreshed then too.
        if (dx == 0 && dy == 0) {
            this.owner.refreshVisible(false)
        }
        // Move the filter bar along with the list, at most its own height up
        val offset = (this.owner.scrollOffset - dy).coerceIn(-this.owner.filterBarHeight.toFloat(), 0.0f)
        // With filterBarHeight 120 and offset -50, dy 100 gives -150, clamped to -120. dy -80
        // gives 30, clamped to 0.
        this.owner.scrollOffset = offset
        this.owner.filterBarContainer.translationY = offset
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == 0) {
            this.owner.refreshVisible(false)
        }
        // The keyboard is hidden only when leaving idle, not on each dragging-to-settling change.
        if (this.scrollState == 0 && newState != 0) {
            ActivityUtils.hideKeyboard(this.owner.activity)
        }
        this.scrollState = newState
    }
}
