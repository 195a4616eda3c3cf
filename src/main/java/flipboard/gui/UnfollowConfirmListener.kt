/*
 * On confirmation, unfollows the section through the current user, passing the button's from and
 * ad values and the section's unfollow ad metric if present. It then shows a success snackbar
 * anchored to the button.
 */
package flipboard.gui

import android.support.v4.app.DialogFragment
import flipboard.app.R
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.FlipboardUtils

class UnfollowConfirmListener(private val button: FollowButton, private val section: Section) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialogFragment: DialogFragment) {
        FlipboardManager.instance.user.unfollow2(section, true, button.from, section.adMetrics?.unfollow, button.ad)
        FlipboardUtils.showSnackbar(button, button.context, R.string.unfollow_success_title, -1)
    }
}
