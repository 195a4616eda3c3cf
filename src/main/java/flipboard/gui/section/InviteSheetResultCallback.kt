/*
 * Takes the user's answer from the invite sheet: it stores the answer, closes the sheet and, after
 * a join, queues and shows the magazine's prompt.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import kotlin.jvm.internal.Ref

internal class InviteSheetResultCallback(private val holder: Ref.BooleanRef, private val activity: FlipboardActivity,
                                 private val section: Section) : Function1<Boolean, Unit> {
    override fun invoke(joined: Boolean) {
        // Set before the sheet is dismissed, so a dismiss listener that reads this same flag sees
        // the answer.
        holder.element = joined
        activity.bottomSheet.dismissSheet()
        if (joined) {
            GroupMagazineInvites.addPromptEntry(section.remoteId)
            GroupMagazineInvites.showPendingPrompt(activity)
        }
    }
}
