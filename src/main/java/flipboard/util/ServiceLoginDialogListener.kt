/*
 * Dialog listener that opens ServiceLoginActivity for the service when the positive button is
 * pressed and registers LoginActivityResultListener, which reads activity, service and observer
 * from this object.
 */
package flipboard.util

import android.content.Intent
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.ConfigService

/**
 * [DialogFragment] listener for launching [ServiceLoginActivity].
 */
class ServiceLoginDialogListener internal constructor(
        internal val activity: FlipboardActivity,
        internal val service: ConfigService,
        internal val observer: SocialActions.ServiceLoginObserver) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        val intent = Intent(activity, ServiceLoginActivity::class.java)
        intent.putExtra("service", this.service.id)
        // These extras keep the login screen from opening a section after success and record where
        // it was opened from.
        intent.putExtra("viewSectionAfterSuccess", false)
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
        activity.startActivityWithListener(intent, 0, LoginActivityResultListener(this))
    }
}
