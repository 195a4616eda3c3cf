package flipboard.service

import flipboard.model.FeedItem

/**
 * Whether the app has a way to show a feed item: the item types of the section pages.
 */
object FeedItemFilter {
    @JvmStatic
    fun isSupported(item: FeedItem): Boolean =
            item.isPost || item.isStatus || item.isImage || item.isVideo || item.isAudio || item.isAlbum ||
                    item.isGroup || item.isSection || item.isSectionCover || item.isPagebox || item.isRateMe ||
                    item.isRoundUp || item.isPromotedAction || item.isActivityItem || item.isNativeAd ||
                    item.isMraidAd || item.isVideoAd || item.isFlipmagItem
}
