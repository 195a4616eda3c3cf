package flipboard.gui.board

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class BoardInfoConsumer(private val controller: TopicCustomizeController, private val versionRef: Ref.IntRef) : Consumer<BoardsResponse> {
    override fun accept(boardsResponse: BoardsResponse) {
        // first() throws on an empty result list. initialTopics ends up as the same set instance
        // as selectedTopics, and every subsection starts selected.
        with(boardsResponse.results.first()) {
            subsections.forEach { it.isSelected = true }
            controller.relatedTopics = subsections
            controller.topicPicker.setTopics(subsections)
            controller.searchQuery = rootTopic?.remoteid
            controller.selectedTopics = subsections.toHashSet()
            controller.initialTopics = controller.selectedTopics
            versionRef.element = version
        }
    }
}
