/*
 * Behaves the same as DelayedDialogDismissListener: a positive click schedules the
 * FirstLaunchHelper2 prompt on the activity, passing 300.
 */
package flipboard.util

import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter

class DialogDismissListener internal constructor(private val activity: FlipboardActivity) : DialogFragmentListenerAdapter() {
    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        FirstLaunchHelper2.schedulePrompt(activity, 300L)
    }
}
