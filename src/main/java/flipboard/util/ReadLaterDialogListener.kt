/*
 * Handles the dialog shown when no read-later service is set up. The positive button opens the
 * read-later sign-in screen, and a nested listener calls back into this one to add the item to the
 * section once that screen returns RESULT_OK.
 */
package flipboard.util

import android.content.Intent
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.ReadLaterActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Without a read-later service, the user picks and signs in to one; the item is then saved to it.
 */
internal class ReadLaterDialogListener(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val item: FeedItem) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        val intent = Intent(activity, ReadLaterActivity::class.java)
        intent.putExtra("finishOnSuccessfulLogin", true)
        // Request code 0 is passed, and the nested listener looks only at the result code, so a
        // cancelled or failed login saves nothing.
        activity.startActivityWithListener(intent, 0, ReadLaterLoginListener(this))
    }

    internal fun onServiceChosen() {
        SocialActions.addItemToSection(section, item, activity)
    }

    private class ReadLaterLoginListener(private val owner: ReadLaterDialogListener) : FlipboardActivity.ActivityResultListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                owner.onServiceChosen()
            }
        }
    }
}
