/*
 * A function object that, when invoked, runs beforeRemove and then shows a confirmation dialog
 * with remove and cancel buttons. Confirming removes the section from favorites and passes the
 * result to fetchSectionWithProgress, tagged remove_from_home.
 */
package flipboard.gui.section.community

import android.support.v4.app.DialogFragment
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.fetchSectionWithProgress
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class RemoveFromHomeAction(
        val beforeRemove: () -> Unit,
        val activity: FlipboardActivity,
        val section: Section,
        val remoteId: String,
        val usageData: UsageEvent.MethodEventData) : () -> Unit {
    override fun invoke() {
        // beforeRemove runs before the dialog appears, so it has already run even if the user
        // cancels.
        beforeRemove()

        val dialogFragment = AlertDialogFragment()
        dialogFragment.setTitle(activity.getString(R.string.action_sheet_remove_from_home))
        dialogFragment.setPositiveText(R.string.remove_button)
        dialogFragment.setNegativeText(R.string.cancel_button)
        dialogFragment.setDialogListener(object : DialogFragmentListenerAdapter() {
            override fun onPositiveButtonClicked(dialog: DialogFragment) {
                // Removal and the section refetch happen only in this listener's onPositiveButtonClicked
                // callback.
                val sections = FavoriteSections.removeFavorites(listOf(section), remoteId)
                // The usageData and remoteId given to the constructor are forwarded with the
                // event.
                sections.fetchSectionWithProgress(activity, section, UsageEvent.EventDataType.remove_from_home, usageData, remoteId)
            }
        })
        dialogFragment.show(activity, "remove_from_home")
    }
}
