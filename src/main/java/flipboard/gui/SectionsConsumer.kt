/*
 * Applies a new section list to the owner's adapter and marks the owner ready. It then moves the
 * pager without animation: to the requested sectionId if one is given, else to the last page when
 * the user was on it, else to the page of the section shown before. onLoaded runs afterwards in
 * every case.
 */
package flipboard.gui

import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class SectionsConsumer(private val owner: HomeCarouselController,
                                   private val sectionId: String?,
                                   private val onLoaded: (() -> Unit)?) : Consumer<List<Section>> {

    override fun accept(sections: List<Section>) {
        val adapter = owner.adapter
        // Remember the current page before the adapter's data changes
        val scrolledToLast = adapter.getCurrentPosition() == adapter.getLastPosition()
        val section = adapter.getSectionAt(adapter.getCurrentPosition())
        adapter.sections = sections
        owner.ready = true
        if (sectionId != null) {
            val pos = adapter.findPagePosition(sectionId)
            if (pos != -2) {
                owner.viewPager.setCurrentItem(pos, false)
            }
        } else if (scrolledToLast) {
            owner.viewPager.setCurrentItem(adapter.getLastPosition(), false)
        } else if (section != null) {
            var pos = adapter.findPagePosition(section.remoteId, false)
            // Out-of-range positions, such as a negative one, leave the pager where it is.
            if (pos in 0 until sections.size) {
                owner.viewPager.setCurrentItem(pos, false)
            }
        }
        onLoaded?.invoke()
    }
}
