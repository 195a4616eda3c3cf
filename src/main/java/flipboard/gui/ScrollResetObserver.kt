/*
 * Keeps the tracker's visible views in step with adapter changes. A full change always refreshes
 * them, while range changes, inserts and removals refresh them only when they begin before the end
 * of visibleViewsRange.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView

class ScrollResetObserver internal constructor(private val tracker: ActivePageRecyclerViewWrapper) : RecyclerView.AdapterDataObserver() {

	override fun onChanged() {
		tracker.updateVisibleViews(false)
	}

	override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
		// Refreshes only when the change starts before the last visible row; later changes are
		// ignored.
		if (positionStart < tracker.visibleViewsRange.second) {
			tracker.updateVisibleViews(false)
		}
	}

	override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
		// Example: when the range ends at 8, an insert at 5 refreshes the views and an insert at 8
		// does not.
		if (positionStart < tracker.visibleViewsRange.second) {
			tracker.updateVisibleViews(false)
		}
	}

	override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
		if (positionStart < tracker.visibleViewsRange.second) {
			tracker.updateVisibleViews(false)
		}
	}

}
