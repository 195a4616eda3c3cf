/*
 * Keeps a SlidingTitleLayout's title strip in step with a ViewPager, passing the page and its
 * fractional offset while scrolling.
 */
package flipboard.gui.board

import android.support.v4.view.ViewPager

class TitleStripPageListener(private val titleLayout: SlidingTitleLayout) : ViewPager.OnPageChangeListener {
    private var scrollState: Int = 0

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val childCount = titleLayout.stripContainer.childCount
        if (childCount == 0) {
            return
        }

        // Positions outside the strip's children are ignored, so a pager with more pages than
        // titles never indexes past them.
        if (position < 0 || position >= childCount) {
            return
        }

        titleLayout.updateTitleStrip(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        // Only update here when no scroll is in progress; while scrolling, onPageScrolled does it.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            titleLayout.updateTitleStrip(position, 0f)
        }
    }
}
