/*
 * Handles a failed magazine creation: logs the attempted visibility with value 0 against navFrom,
 * shows a generic retry dialog tagged error_creating_magazine and prints the stack trace.
 */
package flipboard.createMagazine

import flipboard.app.R
import flipboard.gui.board.MagazineActions
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.MagazineVisibility
import io.reactivex.functions.Consumer

internal class MagazineErrorHandler(
    private val activity: CreateCustomMagazineActivity,
    private val visibility: MagazineVisibility
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        MagazineActions.logMagazineVisibility(visibility, 0, activity.navFrom)
        AlertDialogFragment().apply {
            setTitle(R.string.compose_upload_failed_title)
            setMessage(R.string.please_try_again_later)
            showIfActive(this@MagazineErrorHandler.activity, "error_creating_magazine")
        }
        error.printStackTrace()
    }
}
