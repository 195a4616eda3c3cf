/*
 * The positive button opens a mail app with a message to the support address. Its subject and body
 * come from string resources, and the body includes the reason an e-mail is required.
 */
package flipboard.service

import android.content.Intent
import android.net.Uri
import android.support.v4.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/**
 * The account has no e-mail address: "Contact support" writes to support about it.
 */
internal class RequireEmailDialogListener(private val forReason: String,
                                          private val activity: FlipboardActivity) : DialogFragmentListenerAdapter() {
    /** The positive button. */
    override fun onPositiveButtonClicked(source: DialogFragment) {
        // ACTION_SENDTO with a mailto URI offers only apps that send e-mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email_address)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.require_email_support_subject))
        // forReason fills the placeholder in the body string.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.require_email_support_body, forReason))
        // With no app to take the mail, nothing opens; startActivity would throw otherwise.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }
}
