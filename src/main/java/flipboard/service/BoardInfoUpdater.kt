package flipboard.service

import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

/**
 * Applies the board's info to its section: the root topic (or the marker of a board without one).
 */
internal class BoardInfoUpdater(private val section: Section) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val board = response.getResults().firstOrNull() ?: return
        section.getMeta().setRootTopic(board.getRootTopic()?.remoteid ?: "no_root_topic-bag_board")
        section.refreshWithDefaults()
    }
}
