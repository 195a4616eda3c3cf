/*
 * Handles the login screen's result: only on RESULT_OK does it tell the dialog's observer whether
 * the user now has an account for the service; other results are dropped.
 */
package flipboard.util

import android.app.Activity
import android.content.Intent
import flipboard.activities.FlipboardActivity

internal class LoginActivityResultListener(
        private val loginDialog: ServiceLoginDialogListener) : FlipboardActivity.ActivityResultListener {

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val account = SocialActions.flipboardManager.user.getAccount(loginDialog.service.id)
            loginDialog.observer.onServiceLogin(account != null, loginDialog.service)
        }
    }
}
