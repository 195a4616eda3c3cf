package flipboard.gui.board

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

/**
 * The saved selection becomes the board's topics, the edit is logged, and the new board version
 * is kept for the next save.
 */
internal class SaveTopicsResponseConsumer(private val listener: SaveTopicsClickListener) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val owner = listener.owner
        owner.edited = true
        owner.sendUsageEvent()
        owner.initialTopics = owner.selectedTopics
        response.results.firstOrNull()?.let { listener.versionRef.element = it.version }
    }
}
