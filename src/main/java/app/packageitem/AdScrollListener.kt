package app.packageitem

import android.support.v7.widget.RecyclerView
import android.util.Log
import app.usage.UsageEventTracker
import flipboard.gui.section.PageCounter
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.util.FlipLogger

/**
 * Tracks the visible range of the package feed and records ad views and skipped impressions while
 * scrolling down.
 */
class AdScrollListener internal constructor(private val feed: PackageSectionView) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // The position is saved only once scrolling has stopped and the feed is flipped in.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && feed.flipped) {
            feed.firstVisibleIndex = feed.layoutManager.findFirstCompletelyVisibleItemPosition()

            feed.lastVisibleIndex = feed.layoutManager.findLastCompletelyVisibleItemPosition()
            // save this feed section's last seen item position in the viewModel
            val packageItem = feed.adapter.findVisibleContentItem()
            val item = packageItem?.item
            // When no content item is visible, the saved position of this section is cleared.
            val itemId = item?.id
            if (itemId != null) {
                feed.model.restorePositions[feed.section] = itemId
            } else {
                feed.model.restorePositions.remove(feed.section)
            }

            if (item != null) {
                val log = PackageSectionView.logFlag
                if (log.isEnabled) {
                    Log.d(
                        if (log === FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                        "[" + feed.section.displayTitle + "] save position at item: " + item.id + " - " + (item.legacyItem as FeedItem).title
                    )
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only downward scrolls count ads; scrolling up leaves the counters and index unchanged.
        if (dy > 0) {
            val lastVisibleIndex = feed.layoutManager.findLastCompletelyVisibleItemPosition()
            // Ads are handled only when the range grew past firstVisibleIndex, which then moves
            // forward so the same ads are not counted twice.
            if (lastVisibleIndex > feed.firstVisibleIndex) {
                val placedAds = feed.sectionLoader.getPlacedAdsInRange(feed.firstVisibleIndex, false,
                    lastVisibleIndex, true)
                for (adHolder in placedAds.values) {
                    val pd = feed.model.sectionViews[feed.section]

                    if (pd != null) {
                        // The ad-viewed event is logged only while the counter's adsSeenCount is
                        // still zero.
                        if (pd.adsSeenCount == 0) UsageEventTracker.logAdViewed(feed.section, feed.indexOfAdHolder(adHolder),
                            0, adHolder.ad)
                        pd.incrementAdsSeenCount()
                    }

                    // "no-ad" placeholders report a SKIPPED impression.
                    if (adHolder.ad.ad_type == "no-ad") {
                        feed.sectionLoader.logImpression(adHolder.ad, adHolder.ad.impression_tracking_urls, AdManager2.ImpressionEvent.SKIPPED)
                    }
                }
                feed.firstVisibleIndex = lastVisibleIndex
                feed.updateShownItems(feed.adapter.getVisibleItems())
                feed.loadSection()
            }
            feed.lastVisibleIndex = feed.layoutManager.findFirstCompletelyVisibleItemPosition()
        }
    }
}
