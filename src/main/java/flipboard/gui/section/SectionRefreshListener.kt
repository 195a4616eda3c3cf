/*
 * Handles a pull-to-refresh on a section by logging a section reload event with target
 * "pull_down", then asking FeedUpdater to refresh it.
 */
package flipboard.gui.section

import android.support.v4.widget.SwipeRefreshLayout
import app.usage.UsageEventTracker
import flipboard.gui.PullToRefreshLayout
import flipboard.service.FeedUpdater
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class SectionRefreshListener(
        private val section: Section,
        private val refreshLayout: PullToRefreshLayout
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        UsageEventTracker.create(UsageEvent.EventCategory.section, UsageEvent.EventAction.reload, section).apply {
            set(UsageEvent.CommonEventData.target_id, "pull_down")
            submit()
        }
        // Only a false result stops the spinner here; on true it is left running.
        if (!FeedUpdater.refreshSection(section, false)) {
            refreshLayout.isRefreshing = false
        }
    }
}
