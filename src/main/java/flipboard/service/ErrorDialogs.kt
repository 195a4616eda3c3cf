package flipboard.service

import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/** The error alert of a failed action: a title, a message and OK. */
object ErrorDialogs {

    /** Shows the alert over the activity; with [finishOnDismiss] the activity closes with it. */
    @JvmStatic
    fun show(activity: FlipboardActivity, title: String?, message: String?, finishOnDismiss: Boolean) {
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
        }.showIfActive(activity, "error")
    }
}
