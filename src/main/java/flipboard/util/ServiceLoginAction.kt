/*
 * Dialog listener that, on the positive button, opens the service login screen for the given
 * service. The login screen is told not to view the section after success and is tagged as opened
 * from a social action. The result comes back under request code 201 to a result listener built
 * from this action, which carries its activity, service, section, item and extra.
 */
package flipboard.util

import android.content.Intent
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.Section

class ServiceLoginAction internal constructor(val activity: FlipboardActivity, val service: ConfigService,
    val section: Section, val item: FeedItem, val extra: String) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        val intent = Intent(activity, ServiceLoginActivity::class.java)
        intent.putExtra("service", service.id)
        intent.putExtra("viewSectionAfterSuccess", false)
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
        activity.startActivityWithListener(intent, 201,
                ServiceLoginResultListener(this))
    }

}
