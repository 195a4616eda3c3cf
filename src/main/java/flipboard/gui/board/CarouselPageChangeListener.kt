/*
 * Reacts to carousel page changes by reporting the section as fully open and recording which page
 * is current.
 */
package flipboard.gui.board

import flipboard.gui.section.SectionPresenter

internal class CarouselPageChangeListener(private val carousel: HomeCarouselAdapter, private val page: CarouselPage, private val view: SectionPresenter) : (Int, Boolean) -> Unit {
    override fun invoke(p1: Int, p2: Boolean) {
        onPageChanged(p1, p2)
    }

    private fun onPageChanged(position: Int, smoothScroll: Boolean) {
        // A jump straight to position 0 reports the section at 1f, fully open; the cast requires a
        // SectionCarouselPage.
        if (!smoothScroll && position == 0) {
            carousel.sectionOpenListener.invoke((page as CarouselPage.SectionCarouselPage).section, 1f)
        }
        // Only positions above 0 set a current page host; position 0 clears it to null.
        carousel.setCurrentPage(if (position > 0) view as CarouselPageHost else null)
    }
}
