package flipboard.gui.board

import flipboard.model.TopicInfo

/**
 * Keeps the controller's selection in step with the picker.
 */
internal class SelectedTopicsChangedListener(private val owner: TopicCustomizeController) : TopicPickerCloud.OnSelectedTopicsChangedListener {
    override fun onSelectedTopicsChanged(map: Map<String, TopicInfo>, topic: TopicInfo, z: Boolean) {
        owner.selectedTopics = map.values.toHashSet()
    }
}
