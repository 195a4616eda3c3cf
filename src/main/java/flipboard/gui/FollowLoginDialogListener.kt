/*
 * On confirmation, starts AccountLoginActivity from the button's activity with "follow_button".
 * Only when the login callback reports success is the requested following value applied to the
 * button; a false result changes nothing.
 */
package flipboard.gui

import android.support.v4.app.DialogFragment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.TitledSectionActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.Section
import flipboard.util.getActivity

class FollowLoginDialogListener(private val button: FollowButton, private val section: Section, private val following: Boolean) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialogFragment: DialogFragment) {
        AccountLoginActivity.start(button.getActivity(), "follow_button",
                TitledSectionActivity(section.displayTitle)) { success ->
            if (success) {
                button.applyFollowing(following)
            }
        }
    }
}
