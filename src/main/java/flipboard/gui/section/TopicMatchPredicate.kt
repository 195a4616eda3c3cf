/*
 * Reports whether a section's remote id matches any topic in the action's sections list.
 */
package flipboard.gui.section

import flipboard.model.TopicInfo
import flipboard.service.Section

internal class TopicMatchPredicate(private val owner: SectionLoadAction) : Function1<Section, Boolean> {

    override fun invoke(section: Section): Boolean {
        // Every element visited is cast to TopicInfo, and the scan stops at the first match. An
        // empty list returns false.
        var found: Any? = null
        val iterator = owner.sections.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if ((next as TopicInfo).remoteid == section.remoteId) {
                found = next
                break
            }
        }
        return found != null
    }
}
