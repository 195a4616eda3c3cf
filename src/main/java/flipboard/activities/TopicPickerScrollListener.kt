/*
 * Hides the soft keyboard when the list starts moving from rest.
 */
package flipboard.activities

import app.ui.ActivityUtils
import android.support.v7.widget.RecyclerView

class TopicPickerScrollListener internal constructor(private val activity: TopicPickerActivity,
                                private val adapter: TopicPickerActivity.TopicPickerAdapter) : RecyclerView.OnScrollListener() {
    /**
     * The last seen scroll state, starting at 0, the idle value, so the first drag also hides the
     * keyboard.
     */
    private var scrollState: Int = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Switching between dragging and settling does not hide the keyboard again; only a change
        // out of idle does.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_IDLE) {
            ActivityUtils.hideSoftKeyboard(activity)
        }
        scrollState = newState
    }
}
