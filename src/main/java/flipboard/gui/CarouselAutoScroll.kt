/*
 * Rx action that, only while the carousel is scroll-locked and its header unshown, jumps it to
 * page zero and then scrolls it forward.
 */
package flipboard.gui

import io.reactivex.functions.Action

internal class CarouselAutoScroll(private val carousel: HomeCarouselController) : Action {

    override fun run() {
        if (carousel.scrollLocked && !carousel.headerShown) {
            // Marked shown before scrolling, so repeat runs do nothing until something clears the
            // flag.
            carousel.headerShown = true
            carousel.viewPager.setCurrentItem(0, false)
            carousel.viewPager.scrollToPage(carousel.adapter.count, 1500, 1000)
        }
    }
}
