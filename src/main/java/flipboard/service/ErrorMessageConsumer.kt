/*
 * Shows the generic something-wrong toast on the owning action's activity for any error and
 * ignores the error's contents.
 */
package flipboard.service

import flipboard.app.R.string as Strings
import io.reactivex.functions.Consumer

class ErrorMessageConsumer<T>(private val owner: ConfirmEmailSendAction) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        owner.activity.toaster.showToast(owner.activity.getString(Strings.something_wrong_error_message))
    }
}
