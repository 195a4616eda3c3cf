package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import flipboard.gui.board.MagazineActions
import flipboard.model.BoardsResponse
import io.reactivex.functions.Consumer

/**
 * Runs once a board has been created: logs the success, returns the new board's id to the caller
 * and closes the screen.
 */
internal class BagBoardSuccessHandler(
    private val activity: CreateCustomMagazineActivity
) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val board = response.results.firstOrNull()
        MagazineActions.logMagazineEvent("bag_feed", 1, activity.navFrom, board)
        activity.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("magazine_id", board?.remoteid)
            putExtra("add_to_home", activity.addToHome)
        })
        activity.finish()
    }
}
