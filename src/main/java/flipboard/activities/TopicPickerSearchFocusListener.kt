/*
 * Click listener that requests focus for the topic picker's search bar.
 */
package flipboard.activities

import android.view.View

class TopicPickerSearchFocusListener(private val topicPickerActivity: TopicPickerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        TopicPickerActivity.getSearchBar(topicPickerActivity).requestFocus()
    }
}
