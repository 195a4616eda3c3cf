package flipboard.gui

import flipboard.model.TopicInfo

/**
 * The continue action of the create-account prompt: asks the controller again to create the board
 * for the topic.
 */
internal class CreateBoardCallback(
    internal val homeController: HomeCarouselController,
    internal val topicInfo: TopicInfo
) : () -> Unit {
    override fun invoke() = CarouselCallbackAction(this).invoke()
}
