package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

/**
 * Closes the loading dialog once the request has ended, whatever its outcome.
 */
internal class DismissLoadingAction(private val loadingDialog: LoadingDialog) : Action {
    override fun run() {
        loadingDialog.dismissAllowingStateLoss()
    }
}
