package flipboard.gui.community

import android.support.design.widget.x
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section

class JoinGroupAction(
        private val dialog: x,
        private val section: Section
) : () -> Unit {
    override fun invoke() {
        // The dialog is dismissed before anything else runs.
        dialog.dismiss()
        // Membership is set before both posts, so listeners read the updated state.
        section.meta2.isMember = true
        Section.eventBus.post(Section.SectionEvent.MetaModified(section))
        FlipboardManager.instance.user.eventBus.post(
                Account2.UserEvent(
                        Account2.Message.COMMUNITY_GROUP_UPDATED,
                        FlipboardManager.instance.user,
                        null))
    }
}
