/*
 * Handles a login activity result: reports false when the result is not OK or the current user is
 * still anonymous; otherwise it completes onboarding for the held email and reports true.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import flipboard.service.FlipboardManager
import flipboard.util.LoginManager

internal class LoginResultListener(
    private val emailAddress: String,
    private val callback: (Boolean) -> Unit
) : FlipboardActivity.ActivityResultListener
{
    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (resultCode != Activity.RESULT_OK || FlipboardManager.instance.currentUser().isAnonymous()) {
            callback(false)
        } else {
            // A missing data intent or a missing extra both count as not logged into an existing
            // account.
            LoginManager.completeOnboarding(data?.getBooleanExtra("logged_into_existing_account", false) ?: false, emailAddress)

            callback(true)
        }
    }
}
