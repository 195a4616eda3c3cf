/*
 * Runs when the stream completes and closes the loading dialog only if the activity is still
 * resumed.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

internal class RefreshCompleteAction(private val activity: FlipboardActivity, private val loadingDialog: LoadingDialog) : Action {
    override fun run() {
        // Don't hide dialog if activity has gone away
        if (activity.isResumed) {
            loadingDialog.dismiss()
        }
    }

}
