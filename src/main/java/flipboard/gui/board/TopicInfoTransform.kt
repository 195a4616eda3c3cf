package flipboard.gui.board

import flipboard.model.TopicInfo

/**
 * Names a topic by its remote id in logged lists.
 */
internal object TopicInfoTransform : (TopicInfo) -> CharSequence {
    override fun invoke(topic: TopicInfo): CharSequence {
        return topic.remoteid ?: ""
    }
}
