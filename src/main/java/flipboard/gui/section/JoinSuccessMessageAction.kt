/*
 * Shows a snackbar confirming that the user joined a group magazine. The message text depends on
 * whether the manager reports a tablet.
 */
package flipboard.gui.section

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtils

internal class JoinSuccessMessageAction(private val activity: FlipboardActivity) : Function0<Unit> {
    override fun invoke() {
        val mgr = FlipboardManager.instance
        // Tablets and phones use different string resources for the same confirmation.
        val id = if (mgr.isTablet) R.string.group_magazine_join_success_message_tablet else R.string.group_magazine_join_success_message
        FlipboardUtils.showSnackbar(activity.bottomSheet, activity, id, +0)
    }
}
