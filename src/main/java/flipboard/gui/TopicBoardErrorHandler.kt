/*
 * Error consumer for topic board creation that picks its alert by the type of error.
 */
package flipboard.gui

import flipboard.app.R
import flipboard.gui.board.showFavoritesFullAlert
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.model.TopicInfo
import flipboard.service.ServiceStateException
import io.reactivex.functions.Consumer

internal class TopicBoardErrorHandler(
        private val owner: HomeCarouselController,
        private val topic: TopicInfo)
    : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // A ServiceStateException shows the favorites-full alert naming the topic. Any other error
        // gets a generic try-again dialog instead.
        if (throwable is ServiceStateException) {
            showFavoritesFullAlert(owner.activity, topic.title)
        } else {
            val dialog = AlertDialogFragment()
            dialog.setTitle(R.string.compose_upload_failed_title)
            dialog.setMessage(R.string.please_try_again_later)
            // The dialog is shown with the fixed tag error_creating_board, and the stack trace is
            // printed only on this generic path.
            dialog.showIfActive(owner.activity, "error_creating_board")
            throwable.printStackTrace()
        }
    }
}
