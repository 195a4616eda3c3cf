package flipboard.service

import android.app.Activity
import android.net.Uri
import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/**
 * "Follow" on the follow-section prompt of an ad: the section of the link is added.
 */
internal class AddSectionDialogListener(private val activity: Activity, private val uri: Uri) : DialogFragmentListenerAdapter() {
    /** The positive button. */
    override fun onPositiveButtonClicked(source: DialogFragment) {
        FlipboardUrlHandler.addSectionFromUri(activity, uri)
    }
}
