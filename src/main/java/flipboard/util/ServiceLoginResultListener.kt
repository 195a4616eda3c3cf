package flipboard.util

import android.app.Activity
import android.content.Intent
import flipboard.activities.FlipboardActivity

/**
 * Once the user has signed in to the service, the share that needed it starts; a cancelled login
 * shares nothing.
 */
internal class ServiceLoginResultListener(private val action: ServiceLoginAction) : FlipboardActivity.ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            SocialActions.startShare(action.activity, action.section, action.item, action.extra)
        }
    }
}
