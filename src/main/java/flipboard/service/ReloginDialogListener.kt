/*
 * Whichever way the relogin prompt closes (positive, negative or cancel), the manager's relogin
 * flag is cleared. Only the positive button then opens the login screen for the service id.
 */
package flipboard.service

import android.content.Intent
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.ConfigService

/**
 * The session of a linked service expired: "OK" opens the service's login, either button ends
 * the relogin prompt.
 */
internal class ReloginDialogListener(private val manager: FlipboardManager,
                                     private val service: ConfigService,
                                     private val activity: FlipboardActivity,
                                     private val serviceId: String) : DialogFragmentListenerAdapter() {
    /** The positive button. */
    override fun onPositiveButtonClicked(source: DialogFragment) {
        // Cleared before the login screen opens, the same as in the other two handlers.
        manager.isReloggingIn = false
        val intent = Intent(activity, ServiceLoginActivity::class.java)
        // The extras name the service, keep the login from opening the section after it succeeds,
        // and mark the login as opened from a relogin.
        intent.putExtra("service", serviceId)
        intent.putExtra("viewSectionAfterSuccess", false)
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin")
        activity.startActivity(intent)
    }

    /** The negative button. */
    override fun onNegativeButtonClicked(source: DialogFragment) {
        manager.isReloggingIn = false
    }

    /**
     * Dismissing the prompt without a button ends the relogin as well.
     */
    override fun onCancelled(source: DialogFragment) {
        manager.isReloggingIn = false
    }
}
