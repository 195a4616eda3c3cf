/*
 * Action that runs only when remaining is positive. It stamps the section's update time, refreshes
 * it, and for non-cache loads may post IsUpToDate.
 */
package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Action

internal class SectionRefreshRunnable(private val remaining: Int, private val section: Section, private val fromCache: Boolean,
                                      private val items: List<FeedItem>) : Action {
    override fun run() {
        if (remaining > 0) {
            section.setLastUpdateTime2(System.currentTimeMillis())
            section.refreshWithDefaults()

            if (!fromCache) {
                // Compares against as many prefetched items as the section holds: with 3 section
                // items and 5 prefetched, the first 3 must match in order.
                val prefetchedFeedItems = items.take(section.items.size)
                if (section.items == prefetchedFeedItems) {
                    Section.eventBus.post(Section.SectionEvent.IsUpToDate(section))
                }
            }
        }
    }
}
