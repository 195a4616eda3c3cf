package flipboard.gui.board

import flipboard.model.BoardsResponse
import flipboard.service.FeedUpdater
import io.reactivex.functions.Consumer

/**
 * After a save the board is reloaded with its new topics, the edit is logged and the sheet closes.
 */
internal class SaveTopicsCompleteAction(private val listener: SaveTopicsClickListener) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val owner = listener.owner
        FeedUpdater.refreshSection(owner.section, true)
        owner.sendUsageEvent()
        listener.bottomSheet.dismissSheet()
    }
}
