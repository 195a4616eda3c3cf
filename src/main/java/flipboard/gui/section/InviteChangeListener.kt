/*
 * Watches section changes and, for an invite-to-contribute change, accepts that invite for the
 * presenter's current section. All other change types are ignored.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class InviteChangeListener(private val section: SectionPresenter, private val activity: FlipboardActivity) : Consumer<Section.SectionChanged> {
    override fun accept(result: Section.SectionChanged) {
        if (result is Section.SectionChanged.InviteToContribute) {
            GroupMagazineInvites.acceptInvite(activity, section.section, result.invite)
        }
    }
}
