package flipboard.gui.board

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Fills the picker with the board's topics, all selected, and keeps the board version for the
 * later save.
 */
internal class BoardInfoConsumer(private val owner: TopicCustomizeController, private val versionRef: Ref.IntRef) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val board = response.results.firstOrNull() ?: return
        val topics = board.subsections
        topics.forEach { it.isSelected = true }
        owner.relatedTopics = topics
        owner.topicPicker.setTopics(topics)
        owner.searchQuery = board.rootTopic?.remoteid
        owner.initialTopics = topics.toHashSet()
        owner.selectedTopics = owner.initialTopics
        versionRef.element = board.version
    }
}
