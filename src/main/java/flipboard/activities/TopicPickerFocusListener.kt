/*
 * When the view gains focus, shows the topic picker's search UI and switches the adapter to its
 * empty state; losing focus does nothing.
 */
package flipboard.activities

import android.view.View

class TopicPickerFocusListener(private val topicPickerActivity: TopicPickerActivity,
                               private val adapter: TopicPickerActivity.TopicPickerAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            TopicPickerActivity.setSearchVisible(topicPickerActivity, true)
            adapter.showEmpty()
        }
    }
}
