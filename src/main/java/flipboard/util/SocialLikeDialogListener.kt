/*
 * Reacts to the dialog shown for a like that needs a login. Cancelling or pressing the negative
 * button sets item.liked back to the opposite of liked. The positive button opens the Flipboard
 * login for the flipboard service. For other services it starts ServiceLoginActivity with request
 * code 201 and a LikeLoginResultListener that reads this object's fields.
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

/**
 * The fields are internal so that LikeLoginResultListener can read them when the login returns.
 */
class SocialLikeDialogListener internal constructor(
    internal val activity: FlipboardActivity,
    internal val service: ConfigService,
    internal val item: FeedItem,
    internal val liked: Boolean,
    internal val navFrom: String,
    internal val relatedItem: FeedItem?,
    internal val section: Section?) : DialogFragmentListenerAdapter() {

    override fun onCancelled(dialog: DialogFragment) {
        item.liked = !liked
    }

    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        item.liked = !liked
    }

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        if ("flipboard" == service.id) { // Flipboard - login
            IntentFactory.openFlipboardLogin(activity, navFrom)
        } else { // other services - service login flow
            val intent = Intent(activity, ServiceLoginActivity::class.java)
            intent.putExtra("service", service.id)
            // Do not view the section after a successful login
            intent.putExtra("viewSectionAfterSuccess", false)
            intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialAction")
            activity.startActivityWithListener(intent, 201, LikeLoginResultListener(this))
        }
    }
}
