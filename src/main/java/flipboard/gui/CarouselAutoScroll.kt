package flipboard.gui

import io.reactivex.functions.Action

internal class CarouselAutoScroll(private val carousel: HomeCarouselController) : Action {

    override fun run() {
        // The header flag is set before scrolling, so this runs its scroll at most once until that
        // flag is cleared elsewhere.
        if (HomeCarouselController.isScrollLocked(carousel) && !HomeCarouselController.isHeaderShown(carousel)) {
            HomeCarouselController.setHeaderShown(carousel, true)
            // Jumps to page 0 without animation before scrolling toward the page at adapter.count.
            HomeCarouselController.getViewPager(carousel).setCurrentItem(0, false)
            HomeCarouselController.getViewPager(carousel).scrollToPage(carousel.adapter.count, 1500, 1000)
        }
    }
}
