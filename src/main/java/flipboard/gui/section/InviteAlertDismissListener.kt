/*
 * When the invite error alert is dismissed, reports failure by calling the error handler's
 * callback with false, if a callback is set.
 */
package flipboard.gui.section

import flipboard.gui.dialog.DialogFragmentListenerAdapter

class InviteAlertDismissListener internal constructor(private val owner: InviteErrorHandler)
    : DialogFragmentListenerAdapter() {
    override fun onDismissed(fragment: android.support.v4.app.DialogFragment) {
        owner.callback?.invoke(false)
    }

}
