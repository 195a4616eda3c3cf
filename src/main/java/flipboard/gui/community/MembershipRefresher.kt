/*
 * On every event that passes, re-reads the section's isMember flag and applies it to the join
 * button, ignoring the event's content.
 */
package flipboard.gui.community

import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class MembershipRefresher(val owner: JoinButtonAttachListener) : Consumer<Section.SectionEvent> {
    override fun accept(event: Section.SectionEvent) {
        owner.controller.applyJoinedState(owner.section.meta.isMember)
    }
}
