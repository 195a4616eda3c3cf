/*
 * Error consumer owned by a LeaveGroupDialogListener: any throwable, whatever its type, shows one
 * generic error toast on the join button's activity.
 */
package flipboard.gui.community

import io.reactivex.functions.Consumer

internal class JoinErrorHandler(val host: LeaveGroupDialogListener) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        host.joinButton.activity.toaster.showError(host.joinButton.activity.getString(flipboard.app.R.string.something_wrong_error_message))
    }
}
