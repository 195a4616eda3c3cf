/*
 * Consumes section events. Each event goes first to the owner's handler. When a fetch ends and a
 * position key was given, the list then scrolls so the item found for that key sits at the top
 * with no offset.
 */
package app.packageitem

import android.util.Log
import flipboard.service.Section
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

class PositionRestorer(private val owner: PackageSectionView, private val positionKey: String?) : Consumer<Section.SectionItemEvent> {
    override fun accept(sectionEvent: Section.SectionItemEvent) {
        owner.handleSectionEvent(sectionEvent)
        if (positionKey != null && sectionEvent is Section.SectionItemEvent.FetchEnded) {
            val itemPosition = owner.adapter.indexOfItem(positionKey)
            val logFlag = PackageSectionView.logFlag
            if (logFlag.isEnabled) {
                // The tag is the logger tag alone when the flag is the main flag. Otherwise it is
                // the logger tag followed by a colon and the flag's name.
                val logTag = "${FlipLogger.tag}${if (logFlag === FlipLogger.main) "" else ": ${logFlag.name}"}"
                Log.d(logTag, "[${owner.section.displayTitle}] item found; restoring position to: $positionKey")
            }
            owner.layoutManager.scrollToPositionWithOffset(itemPosition, 0)
        }
    }
}
