package flipboard.gui.section

import android.support.v4.app.DialogFragment
import android.widget.Toast
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.model.Commentary
import flipboard.model.Magazine
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Positive button of the "leave magazine" alert: removes the current user from the magazine's
 * contributors on the server. On success the magazine leaves the user's magazines and the
 * screen showing it is closed; a failure is shown as a toast.
 */
internal class RemoveSelfFromContributorsListener(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val magazineTarget: String,
        private val commentary: Commentary,
        private val magazine: Magazine) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(source: DialogFragment) {
        section.removeContributor(commentary, object : FlapService.TypedResultObserver<Map<String, Any>> {
            override fun onSuccess(result: Map<String, Any>) {
                FlipboardManager.instance.postToMainThread {
                    val user = FlipboardManager.instance.user
                    user.removeMagazine(magazineTarget)
                    user.setContributorMagazines(user.contributorMagazines.filter { it !== magazine })
                    GroupMagazineInvites.removePromptEntry(section.remoteId)
                    if (!activity.isFinishing) {
                        activity.finish()
                    }
                }
            }

            override fun onError(message: String?) {
                FlipboardManager.instance.postToMainThread {
                    Toast.makeText(activity, R.string.remove_self_from_contributors_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
