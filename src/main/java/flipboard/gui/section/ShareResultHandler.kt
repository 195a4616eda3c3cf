/*
 * Receives a success flag after an action dialog's primary action. It always resets the dialog's
 * primary button. On success it records a prompt entry for the section's remote id and shows the
 * pending prompt.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.service.Section

internal class ShareResultHandler(private val dialog: ActionDialog, private val section: Section, private val activity: FlipboardActivity) : Function1<Boolean,Unit> {
    override fun invoke(p1: Boolean) {
        dialog.resetPrimaryButton()
        if (p1) {
            GroupMagazineInvites.addPromptEntry(section.remoteId)
            GroupMagazineInvites.showPendingPrompt(activity)
        }
    }
}
