/*
 * Responds to a failed invite acceptance by showing an alert, tagged accept_invite, that has a
 * title, a message and an OK button. The callback is not invoked here. InviteAlertDismissListener
 * invokes it later with false, once the alert is dismissed.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment

internal class InviteErrorHandler(val callback: ((Boolean) -> Unit)?, private val activity: FlipboardActivity)
    : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(e : Throwable) {
        val alertDialogFragment = AlertDialogFragment()
        alertDialogFragment.setTitle(flipboard.app.R.string.accept_invite_alert_title)
        alertDialogFragment.setMessage(flipboard.app.R.string.accept_invite_alert_message)
        alertDialogFragment.setPositiveText(flipboard.app.R.string.ok_button)
        // Passing this handler gives the listener access to the public callback.
        alertDialogFragment.setDialogListener(InviteAlertDismissListener(this))
        alertDialogFragment.show(activity.supportFragmentManager, "accept_invite")
    }
}
