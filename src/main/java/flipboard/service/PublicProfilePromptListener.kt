/*
 * Handles the prompt's positive button: it asks the server, on an io thread, to make the profile
 * public. Only a successful answer clears the user's private flag; a failure is just logged.
 */
package flipboard.service

import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/**
 * "Make public" turns the user's profile public on the server.
 */
internal class PublicProfilePromptListener(private val dialog: AlertDialogFragment) : DialogFragmentListenerAdapter() {
    /** The positive button. */
    override fun onPositiveButtonClicked(source: DialogFragment) {
        val manager = FlipboardManager.instance
        manager.flapClient.client.updateUserProfilePrivacy(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ info ->
                    if (info.success) {
                        // The user object is changed on the main thread, not on the io thread that
                        // got the answer.
                        manager.postToMainThread { manager.user.privateProfile = false }
                    }
                }, { e -> manager.logger.warn("making the profile public failed: %s", e) })
    }
}
