package flipboard.gui.board

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

internal class BoardsResponseConsumer<T>(private val controller: TopicCustomizeController, private val versionRef: f.e.b.v) : Consumer<BoardsResponse> {
    override fun accept(boardsResponse: BoardsResponse) {
        // first() throws on an empty result list. pendingTopics ends up as the same set instance
        // as selectedTopics, and every subsection starts selected.
        with(boardsResponse.results.first()) {
            subsections.forEach { it.isSelected = true }
            controller.setRelatedTopics(subsections)
            controller.topicPicker.setTopics(subsections)
            controller.searchQuery = rootTopic?.remoteid
            controller.selectedTopics = subsections.toHashSet()
            controller.pendingTopics = controller.selectedTopics
            versionRef.a = version
        }
    }
}
