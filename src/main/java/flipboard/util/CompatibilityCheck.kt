/*
 * Shows the incompatible-device warning when invoked, but only if the activity is resumed,
 * FlipboardManager is not marking items as read and FirstLaunchHelper2.shouldShowWarning("compat")
 * agrees. If the activity is not resumed, it clears FirstLaunchHelper2.scheduled instead.
 */
package flipboard.util

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.FlipboardManager

internal class CompatibilityCheck(private val activity: FlipboardActivity) : () -> Unit {

    override fun invoke() {
        if (!activity.isResumed) {
            FirstLaunchHelper2.scheduled = false
        } else if (!FlipboardManager.instance.markingAsRead && FirstLaunchHelper2.shouldShowWarning("compat")) {
            val dialog = AlertDialogFragment()
            dialog.setPositiveText(R.string.ok_button)
            dialog.setMessage(R.string.incompatible_device)
            dialog.show(activity.supportFragmentManager, "incompatible")
        }
    }
}
