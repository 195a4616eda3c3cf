package flipboard.activities

import app.ui.MessageObserver
import flipboard.gui.dialog.FLProgressDialog
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardManager.UpdateAccountMessage

/**
 * Receives account update messages and hands each one, on the UI thread, to
 * UpdateAccountResultRunnable, together with the edited fields and the progress dialog this
 * listener holds.
 */
internal class UpdateAccountResultListener(
    val activity: UpdateAccountActivity,
    val firstName: String,
    val username: String,
    val description: String,
    val profile: String?,
    val dialog: FLProgressDialog
) : MessageObserver<FlipboardManager, UpdateAccountMessage, Any?> {

    override fun onMessage(manager: FlipboardManager, message: UpdateAccountMessage?, o: Any?) {
        // The message may be null, and the runnable treats null as a failure.
        activity.runOnUiThread(UpdateAccountResultRunnable(this, message, o))
    }
}
