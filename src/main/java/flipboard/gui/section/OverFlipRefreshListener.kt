/*
 * Drives pull-to-refresh from over-flip gestures. The page is marked while progress passes the
 * threshold, and releasing past it forces a section refresh.
 */
package flipboard.gui.section

import flipboard.flip.FlipView
import flipboard.service.FeedUpdater

class OverFlipRefreshListener(private val section: SectionPresenter, private val page: PullToRefreshPage) : FlipView.OnOverFlipListener {
    override fun onOverFlipProgress(progress: Float) {
        // The comparison is strict: 0.95 marks the page, but exactly 0.9 does not.
        page.setWillRefresh(progress > 0.9f)
    }

    override fun onOverFlipReleased(progress: Float) {
        if (progress > 0.9f) {
            FeedUpdater.refreshSection(section.section, false)
        }
    }
}
