package flipboard.gui.board

import android.view.View
import flipboard.model.TopicInfo

/**
 * Callback for handling when a topic is clicked.
 *
 * Toggles the selection of the topic and notifies the listener of the change.
 */
internal class TopicClickListener(private val adapter: TopicPickerCloud.TopicPickerListAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a picker list the click changes nothing, not even the view's selected state.
        adapter.owner.topicPickerList?.let {
            val topic = v.tag as TopicInfo
            // The topic flag, the listener call and the view all use the state returned by
            // toggleSelection.
            topic.isSelected = it.toggleSelection(topic)
            adapter.owner.onSelectedTopicsChangedListener?.onSelectedTopicsChanged(it
                    .selectedTopics, topic, topic.isSelected)
            v.isSelected = topic.isSelected
        }
    }
}
