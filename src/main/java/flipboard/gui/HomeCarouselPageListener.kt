/*
 * When the carousel's scrolling settles to idle, resets duration to -1, re-enables touch and runs
 * any pending scrollCallback once.
 */
package flipboard.gui

import android.support.v4.view.ViewPager

class HomeCarouselPageListener(private val carousel: HomeCarouselViewPager) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            carousel.duration = -1
            carousel.touchEnabled = true
            val pendingAction = carousel.scrollCallback
            // Cleared before invoking, so the callback runs at most once, and a new callback it
            // sets is not wiped afterwards.
            carousel.scrollCallback = null
            pendingAction?.invoke()
        }
    }
}
