/*
 * Both dialog buttons run the same two steps in order, writing the answer with apply (stored
 * asynchronously) before the like starts. Only the stored flag differs between yes and no.
 */
package flipboard.util

import android.content.SharedPreferences
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Stores the user's answer to sharing likes on Facebook, then likes the item with its service
 * either way.
 */
internal class ShareToFacebookDialogListener(
        private val facebookProps: SharedPreferences,
        private val service: ConfigService?,
        private val contentItem: FeedItem,
        private val liked: Boolean,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navFrom: String) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        facebookProps.edit().putBoolean("implicit_share_facebook", true).apply()
        like()
    }

    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        facebookProps.edit().putBoolean("implicit_share_facebook", false).apply()
        like()
    }

    private fun like() {
        // With a null service nothing is liked, although the answer has already been stored.
        if (service != null) {
            // liked is passed on unchanged; this listener does not choose between like and unlike.
            SocialActions.likeItemWithService(service, contentItem, liked, activity, section, navFrom)
        }
    }
}
