package flipboard.gui.section.header

import app.util.setTextOrHide
import io.reactivex.functions.Consumer

/**
 * Sets the given text on the follower count of the topic view.
 */
internal class TopicTextConsumer(private val topicView: TopicHeaderView) : Consumer<String> {
    /**
     * Uses the companion accessor because the follower view is private to TopicHeaderView.
     */
    override fun accept(t: String) = TopicHeaderView.followerCountOf(topicView).setTextOrHide(t)
}
