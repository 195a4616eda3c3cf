package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment

internal class InviteErrorHandler(val callback: ((Boolean) -> Unit)?, private val activity: FlipboardActivity)
    : io.reactivex.functions.Consumer<Throwable> {
    /**
     * Any error shows the same alert. The callback gets false only when that alert is dismissed,
     * not here.
     */
    override fun accept(e : Throwable) {
        val alertDialogFragment = AlertDialogFragment()
        alertDialogFragment.setTitle(app.resources.Strings.accept_invite_alert_title)
        alertDialogFragment.setMessage(app.resources.Strings.accept_invite_alert_message)
        alertDialogFragment.setPositiveText(app.resources.Strings.ok_button)
        alertDialogFragment.setDialogListener(InviteAlertDismissListener(this))
        alertDialogFragment.show(activity.supportFragmentManager, "accept_invite")
    }
}
