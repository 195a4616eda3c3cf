/*
 * Over-flip listener that loads more items instead of refreshing. It uses the same strict 0.9
 * threshold for marking the page and for acting on release.
 */
package flipboard.gui.section

import flipboard.flip.FlipView
import flipboard.service.FeedUpdater

class RefreshOverFlipListener(private val section: SectionPresenter, private val page: PullToRefreshPage) : FlipView.OnOverFlipListener {
    override fun onOverFlipProgress(progress: Float) {
        page.setWillRefresh(progress > 0.9f)
    }

    override fun onOverFlipReleased(progress: Float) {
        if (progress > 0.9f) {
            FeedUpdater.loadMoreItems(section.section)
            // The paginator moves forward one page only when ensureFavoriteCover returns true.
            if (section.paginator.ensureFavoriteCover()) {
                section.flipView.scrollToPage(section.flipView.currentPageIndex + 1, true)
            }
        }
    }
}
