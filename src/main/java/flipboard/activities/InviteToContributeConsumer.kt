/*
 * Watches a section's change events and, only for an InviteToContribute event, accepts the carried
 * invite for the held section through GroupMagazineInvites; other events are ignored.
 */
package flipboard.activities

import flipboard.gui.section.GroupMagazineInvites
import flipboard.service.Section

internal class InviteToContributeConsumer(
    private val activity: SectionActivity,
    private val section: Section
) : io.reactivex.functions.Consumer<Section.SectionChanged>
{
    override fun accept(event: Section.SectionChanged)
    {
        if (event is Section.SectionChanged.InviteToContribute) {
            GroupMagazineInvites.acceptInvite(activity, section, event.invite)
        }
    }
}
