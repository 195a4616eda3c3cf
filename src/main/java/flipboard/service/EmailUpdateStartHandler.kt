package flipboard.service

import flipboard.app.R
import flipboard.model.FlapObjectResult
import io.reactivex.functions.Consumer

/**
 * The server answered the confirmation request: on success the user is told to check the inbox,
 * otherwise the server's message (or a generic one) is shown.
 */
internal class EmailUpdateStartHandler(private val owner: ConfirmEmailSendAction) : Consumer<FlapObjectResult<Any>> {
    override fun accept(result: FlapObjectResult<Any>) {
        val activity = owner.activity
        if (result.success) {
            activity.toaster.showToast(activity.getString(R.string.confirm_email_sent_message, owner.emailAddress))
        } else {
            activity.toaster.showToast(result.errormessage ?: activity.getString(R.string.something_wrong_error_message))
        }
    }
}
