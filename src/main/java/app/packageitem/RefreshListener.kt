package app.packageitem

import android.support.v4.widget.SwipeRefreshLayout
import flipboard.service.FeedUpdater

/**
 * A SwipeRefreshLayout.OnRefreshListener implementation that refreshes the section associated with
 * the hosting PackageSectionView.
 */
internal class RefreshListener(private val host: PackageSectionView) : SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runs on each swipe and refreshes the host's current section, always passing false.
     */
    override fun onRefresh() {
        FeedUpdater.refreshSection(PackageSectionView.getSection(host), false)
    }
}
