package flipboard.service

import flipboard.activities.FlipboardActivity

/** The error alert of a failed action: a title, a message and OK. */
object ErrorDialogs {

    /** Shows the alert over the activity; with [finishOnDismiss] the activity closes with it. */
    @JvmStatic
    fun show(activity: FlipboardActivity, title: String?, message: String?, finishOnDismiss: Boolean) =
            AlertHelper.showErrorDialog(activity, title, message, finishOnDismiss)
}
