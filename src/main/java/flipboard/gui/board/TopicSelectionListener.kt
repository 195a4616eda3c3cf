package flipboard.gui.board

import flipboard.model.TopicInfo

/**
 * Callback for handling a change in selected topics.
 *
 * For a quasi topic, marks the controller as edited and clears the picker; otherwise updates the
 * full list of selected topics.
 */
class TopicSelectionListener(private val owner: TopicCustomizeController) : TopicPickerCloud.OnSelectedTopicsChangedListener {
    override fun onSelectedTopicsChanged(currentSelectedTopics: Map<String, TopicInfo>, topicInfo: TopicInfo, wasSelected: Boolean) {
        // Quasi topics never change pendingTopics.
        if (topicInfo.isQuasiTopic) {
            owner.setEdited(true)
            owner.searchBar.clearPicker()
        } else {
            // Replaces pending topics with a snapshot of the whole selection, so deselected topics
            // drop out too.
            owner.pendingTopics = currentSelectedTopics.values.toList()
        }
    }
}
