package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import kotlin.jvm.internal.Ref

/**
 * Result of the invite bottom sheet: the sheet is closed and, when the invite was accepted, the
 * group magazine prompt is queued and shown, as for the dialog form of the invite.
 */
internal class InviteSheetResultCallback(
        private val inviteHandled: Ref.BooleanRef,
        private val activity: FlipboardActivity,
        private val section: Section) : (Boolean) -> Unit {

    override fun invoke(accepted: Boolean) {
        inviteHandled.element = true
        activity.bottomSheet.dismissSheet()
        if (accepted) {
            GroupMagazineInvites.addPromptEntry(section.remoteId)
            GroupMagazineInvites.showPendingPrompt(activity)
        }
    }
}
