/*
 * Receives a loaded TopicGroup, fills the owner's topic picker with its subsections and, once the
 * section is ready, preselects the flagged topics.
 */
package flipboard.gui.board

import e.b.d.e_2
import flipboard.model.flapresponse.TopicGroup

internal class TopicGroupConsumer(private val owner: CustomizeBoardTask) : e_2<TopicGroup> {
    override fun accept(group: TopicGroup) {
        owner.owner.getTopicPicker().setItems(group.subsections)
        val section = owner.owner.getSectionTemp()
        // The picker items are always replaced, but preselection and the refresh happen only when
        // the section is ready.
        if (section.isReady()) {
            val localSections = group.subsections.filter { it.preselect }
            // Marks every subsection whose preselect flag is set as selected, before those
            // subsections are combined with the pending topics.
            localSections.forEach { it.isSelected = true }
            owner.owner.setPendingTopics(f.a.K.b(owner.owner.getPendingTopics(), localSections))
            owner.owner.getTopicPicker().refresh()
        }
    }
}
