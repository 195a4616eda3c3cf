/*
 * Shows the loading dialog under the tag "editing_magazine" through the activity's dialog manager
 * whenever this runnable runs.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.LoadingDialog

internal class EditMagazineRunnable(private val tracker: LoadingDialog,
                                    private val activity: FlipboardActivity) : Runnable {

    override fun run() {
        tracker.showDialog(activity.dialogManager(), "editing_magazine")
    }
}
