package flipboard.gui.section

import android.app.Activity
import android.support.v4.app.DialogFragment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.Invite
import flipboard.service.Section

/**
 * Positive button of the "account required" alert: opens account creation and, once the account
 * exists, runs the action that accepts the invite.
 */
internal class CreateAccountForInviteListener(
        private val activity: FlipboardActivity,
        private val invite: Invite,
        private val performActionAfterLogin: () -> Unit,
        private val section: Section) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(source: DialogFragment) {
        AccountLoginActivity.startLoginForResult(activity, false, false, "invite", REQUEST_CODE, false) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                performActionAfterLogin()
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 7740
    }
}
