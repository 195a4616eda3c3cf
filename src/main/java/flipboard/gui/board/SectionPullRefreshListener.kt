/*
 * Handles pull-to-refresh on a section carousel page. It submits a section reload usage event with
 * target_id pull_down, then asks FeedUpdater to refresh the section, and clears the spinner when
 * refreshSection returns false. The page must be a SectionCarouselPage; any other type fails the
 * cast.
 */
package flipboard.gui.board

import android.support.v4.widget.SwipeRefreshLayout
import app.usage.UsageEventTracker
import flipboard.gui.PullToRefreshLayout
import flipboard.service.FeedUpdater
import flipboard.toolbox.usage.UsageEvent

internal class SectionPullRefreshListener(private val carouselPage: CarouselPage, private val refreshLayout: PullToRefreshLayout) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // track pull to update usage event
        val event = UsageEventTracker.createEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.reload, (carouselPage as CarouselPage.SectionCarouselPage).section)
        event.set(UsageEvent.CommonEventData.target_id, "pull_down")
        event.submit()
        if (!FeedUpdater.refreshSection((carouselPage as CarouselPage.SectionCarouselPage).section, false)) {
            refreshLayout.setRefreshing(false)
        }
    }
}
