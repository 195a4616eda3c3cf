package flipboard.activities

import android.app.Activity
import android.content.Intent
import flipboard.util.LoginManager

/**
 * Turns the login screen's activity result into a yes/no answer. A successful login is announced
 * to LoginManager before [onResult] is called.
 */
internal class LoginResultListenerAdapter(
    private val navFrom: String,
    private val onResult: (Boolean) -> Unit
) : FlipboardActivity.ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val loggedIn = resultCode == Activity.RESULT_OK
        if (loggedIn) {
            val loggedIntoExistingAccount = data?.getBooleanExtra("logged_into_existing_account", false) ?: false
            LoginManager.notifySignInSuccess(loggedIntoExistingAccount, navFrom)
        }
        onResult(loggedIn)
    }
}
