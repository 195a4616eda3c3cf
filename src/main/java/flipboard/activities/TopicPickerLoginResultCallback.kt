/*
 * Handles the login screen's result: on RESULT_OK it sends the topic picker to launch, passing
 * whether an existing account was used.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent

internal class TopicPickerLoginResultCallback(private val activity: TopicPickerActivity) : (Int, Intent?) -> Unit {
    override fun invoke(resultCode: Int, data: Intent?) {
        // Any other result code, such as a cancel, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A null intent counts as not an existing account.
            val loggedIntoExistingAccount = data != null && data.getBooleanExtra("logged_into_existing_account", false)
            activity.navigateToLaunch(loggedIntoExistingAccount)
        }
    }
}
