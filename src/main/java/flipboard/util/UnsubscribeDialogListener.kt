/*
 * Dialog listener that unsubscribes the current user from the feed section link when the positive
 * button is pressed; other buttons are left to the adapter.
 */
package flipboard.util

import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager

class UnsubscribeDialogListener internal constructor(
        private val activity: FlipboardActivity,
        private val feedLink: FeedSectionLink) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        FlipboardManager.instance.user.unsubscribe(feedLink)
    }
}
