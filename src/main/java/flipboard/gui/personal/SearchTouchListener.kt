package flipboard.gui.personal

import android.view.MotionEvent
import android.view.View

/**
 * Touching the search bar brings the filter bar fully back into view. The touch is not consumed,
 * so the search bar still takes focus.
 */
internal class SearchTouchListener(private val owner: TocView) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            owner.scrollOffset = 0f
            owner.filterBarContainer.translationY = 0f
        }
        return false
    }
}
