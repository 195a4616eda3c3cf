package flipboard.gui.section.header

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.ActionDialog
import flipboard.service.ConfirmEmailDismissAction
import flipboard.service.ConfirmEmailSendAction
import flipboard.service.FlipboardManager

/**
 * Asks for the "confirm your email" header on the next profile shown (e.g. after an app link to
 * verify the email). The profile takes the request once with [consumePending].
 */
object ConfirmEmailHeaderView {
    @Volatile
    private var pending = false

    @JvmStatic
    fun show() {
        pending = true
    }

    /**
     * True once after [show] was called.
     */
    @JvmStatic
    fun consumePending(): Boolean {
        val wasPending = pending
        pending = false
        return wasPending
    }

    /**
     * The profile's request, once after [show], to confirm the account's address while it is
     * unconfirmed; "Resend email" sends the confirmation mail again.
     */
    @JvmStatic
    fun showIfPending(activity: FlipboardActivity) {
        val userService = FlipboardManager.instance.user.getAccount("flipboard")?.getUserService()
        val email = userService?.getEmail()
        if (!consumePending() || userService == null || email.isNullOrEmpty() || userService.getConfirmedEmail()) return
        ActionDialog.create(activity, activity.getString(R.string.confirm_email_header_title),
                activity.getString(R.string.confirm_email_header_message, email)).apply {
            setPrimaryAction(R.string.verify_email_resend_email_button, ConfirmEmailSendAction(email, activity, null, "profile"))
            setSecondaryAction(R.string.not_now_button, ConfirmEmailDismissAction(email, activity, null, "profile"))
            show()
        }
    }
}
