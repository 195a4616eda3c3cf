/*
 * Turns carousel scroll progress into an open fraction for the page's section, passed to
 * sectionOpenListener.
 */
package flipboard.gui.board

internal class CarouselScrollListener(private val carousel: HomeCarouselAdapter, private val page: CarouselPage) : (Float, Int, Int) -> Unit {
    override fun invoke(p1: Float, p2: Int, p3: Int) {
        onPageScrolled(p1, p2, p3)
    }

    private fun onPageScrolled(positionOffset: Float, positionOffsetPixels: Int, recyclerPositionOffsetPixels: Int) {
        var offset = positionOffset
        // Snaps near-edge values, so 0.0005 becomes 0 and 0.9995 becomes 1.
        if (offset < 0.001) {
            offset = 0f
        } else if (offset > 0.999) {
            offset = 1f
        }
        // With the inner recycler at rest the offset goes through as is; otherwise, with no page
        // pixel offset, it is inverted, so 0.25 reports 0.75.
        if (recyclerPositionOffsetPixels == 0) {
            carousel.sectionOpenListener.invoke((page as CarouselPage.SectionCarouselPage).section, offset)
        } else if (positionOffsetPixels == 0) {
            carousel.sectionOpenListener.invoke((page as CarouselPage.SectionCarouselPage).section, 1 - offset)
        }
    }
}
