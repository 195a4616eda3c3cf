package flipboard.activities

import android.content.DialogInterface
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.service.FlipboardManager

/**
 * A click on any dialog button sends the checked privacy value to the server. The request is
 * subscribed on the IO scheduler, and the result is observed on the main thread.
 */
internal class PrivacyCheckedClickListener(
    val activity: UpdateAccountActivity,
    val option1: Int,
    val option2: Int,
    val option3: Int,
    val checked: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        // PrivacyUpdateCallback gets this listener so it can reach the activity when the result
        // arrives.
        FlipboardManager.instance
            .flapClient
            .api
            .updateUserProfilePrivacy(checked)
            .subscribeOnIo().observeOnMainThread().subscribe(PrivacyUpdateCallback(this))
    }
}
