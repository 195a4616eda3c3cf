package flipboard.service

import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/**
 * Simple alerts of the service layer.
 */
object AlertHelper {

    /** An error with an OK button; with [finishOnDismiss] the activity finishes once it is dismissed. */
    @JvmStatic
    fun showErrorDialog(activity: FlipboardActivity, title: String?, message: String?, finishOnDismiss: Boolean) {
        AlertDialogFragment().apply {
            setTitle(title)
            setMessage(message)
            setPositiveText(R.string.ok_button)
            if (finishOnDismiss) {
                setDialogListener(object : DialogFragmentListenerAdapter() {
                    override fun onDismissed(source: DialogFragment) {
                        activity.finish()
                    }
                })
            }
            showIfActive(activity, "error")
        }
    }
}
