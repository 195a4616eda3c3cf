/*
 * A no-argument function that, when invoked, dismisses the bottom sheet and marks the section as
 * joined. It then posts a section meta-modified event and a user community-group-updated event
 * carrying the current user.
 */
package flipboard.gui.community

import android.support.design.widget.BottomSheetDialog
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User

class JoinGroupAction(
        private val dialog: BottomSheetDialog,
        private val section: Section
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        // The flag is set before either event is posted, so listeners that read section.meta2
        // already see the membership.
        section.meta2.isMember = true
        Section.eventBus.post(Section.SectionEvent.MetaModified(section))
        User.eventBus.post(
                Account2.UserEvent(
                        User.Message.COMMUNITY_GROUP_UPDATED,
                        FlipboardManager.instance.user,
                        null))
    }
}
