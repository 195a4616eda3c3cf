package flipboard.gui

import flipboard.model.TopicInfo

/**
 * The continue action of the create-account prompt: asks the controller again to create the board
 * for the topic.
 */
internal class CreateBoardCallback(
    private val controller: HomeCarouselController,
    private val topicInfo: TopicInfo
) : () -> Unit {
    override fun invoke() {
        controller.createBoard(topicInfo)
    }
}
