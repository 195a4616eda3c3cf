/*
 * On each section stamp, adds the stamp's timestamp to the progress of the page counter that the
 * loader holds for the owner's section. If there is no entry for the section, nothing changes.
 */
package app.packageitem

import flipboard.gui.section.PageCounter
import flipboard.gui.section.SectionStamp
import io.reactivex.functions.Consumer

class ProgressUpdater(val owner: ItemCallbacks) : Consumer<SectionStamp> {
    override fun accept(sectionStamp: SectionStamp) {
        val pageCounter = owner.getSectionLoader().items[owner.section] as PageCounter?
        if (pageCounter != null) {
            pageCounter.progress = pageCounter.progress + sectionStamp.timestamp
        }
    }
}
