package flipboard.gui.board

import flipboard.model.TopicInfo

/**
 * Callback for handling a change in selected topics.
 *
 * For a quasi topic, enters search mode and clears the picker; otherwise updates the
 * full list of selected topics.
 */
class SelectedTopicsChangedListener(private val owner: TopicCustomizeController) : TopicPickerCloud.OnSelectedTopicsChangedListener {
    override fun onSelectedTopicsChanged(currentSelectedTopics: Map<String, TopicInfo>, topicInfo: TopicInfo, wasSelected: Boolean) {
        // Quasi topics never change selectedTopics.
        if (topicInfo.isQuasiTopic) {
            owner.setSearchMode(true)
            owner.topicPicker.clearPicker()
        } else {
            // Replaces the selected topics with a snapshot of the whole selection, so deselected topics
            // drop out too.
            owner.selectedTopics = currentSelectedTopics.values.toHashSet()
        }
    }
}
