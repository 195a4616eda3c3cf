/*
 * Models one carousel page, either a section page or a creator page, each keeping a mutable index;
 * toString gives a debug label.
 */
package flipboard.gui.board

import flipboard.service.Section

sealed class CarouselPage(
    var index: Int,
) {
    class SectionCarouselPage(
        index: Int,
        val section: Section,
    ) : CarouselPage(index) {
        /**
         * Starts null and is never set in this class; the page host is attached from outside.
         */
        var view: CarouselPageHost? = null
        override fun toString(): String {
            return "${section.displayTitle} : ${section.remoteId}"
        }
    }

    class CreatorCarouselPage(index: Int): CarouselPage(index) {
        override fun toString(): String {
            return "CREATOR"
        }
    }

}
