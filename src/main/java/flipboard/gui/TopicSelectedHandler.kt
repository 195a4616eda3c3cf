package flipboard.gui

import flipboard.model.TopicInfo

/** Passes a selected topic on to the [HomeCarouselController]. */
class TopicSelectedHandler(private val owner: HomeCarouselController) : (TopicInfo) -> Unit {

    /**
     * Each selected topic goes straight to createBoardFromTopic, unchecked.
     */
    override fun invoke(topic: TopicInfo) = owner.createBoard(topic)

}
