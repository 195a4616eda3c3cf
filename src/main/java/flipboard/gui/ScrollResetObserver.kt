package flipboard.gui

import android.support.v7.widget.RecyclerView

class ScrollResetObserver internal constructor(private val tracker: ActivePageRecyclerViewWrapper) : RecyclerView.AdapterDataObserver() {

	/**
	 * A full data change always refreshes the visible views.
	 */
	override fun onChanged() {
		tracker.updateVisibleViews(false)
	}

	override fun b(positionStart: Int, itemCount: Int) {
		// Refreshes only when the change starts below visibleViewsRange().d(); later changes are
		// ignored.
		if (positionStart < tracker.visibleViewsRange().d()) {
			tracker.updateVisibleViews(false)
		}
	}

	override fun c(positionStart: Int, itemCount: Int) {
		if (positionStart < tracker.visibleViewsRange().d()) {
			tracker.updateVisibleViews(false)
		}
	}

	override fun a(positionStart: Int, itemCount: Int) {
		if (positionStart < tracker.visibleViewsRange().d()) {
			tracker.updateVisibleViews(false)
		}
	}

}
