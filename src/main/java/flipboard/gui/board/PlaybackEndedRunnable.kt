/*
 * Rx action that dismisses the loading dialog only while the activity is resumed; otherwise it
 * leaves the dialog as it is.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

internal class PlaybackEndedRunnable(val activity: FlipboardActivity, val controller: LoadingDialog) : Action {
    override fun run() {
        if (activity.isResumed) {
            controller.dismiss()
        }
    }
}
