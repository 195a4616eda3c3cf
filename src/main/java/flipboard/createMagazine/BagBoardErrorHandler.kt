/*
 * Handles a failed bag-board creation on the main thread: logs a magazine event with value 0
 * against navFrom, shows an error dialog and prints the stack trace.
 */
package flipboard.createMagazine

import flipboard.app.R
import flipboard.gui.board.MagazineActions
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.ServiceStateException
import io.reactivex.functions.Consumer

internal class BagBoardErrorHandler(
    private val activity: CreateCustomMagazineActivity
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MagazineActions.logMagazineEvent("bag_feed", 0, activity.navFrom)
        // A ServiceStateException gets the home-limit message, and every other error gets the
        // generic retry message.
        val errorMessage = if (error is ServiceStateException) {
            R.string.home_maximum_number_error_message
        } else {
            R.string.please_try_again_later
        }
        AlertDialogFragment().apply {
            setTitle(R.string.compose_upload_failed_title)
            setMessage(errorMessage)
            showIfActive(this@BagBoardErrorHandler.activity, "error_creating_board")
        }
        error.printStackTrace()
    }
}
