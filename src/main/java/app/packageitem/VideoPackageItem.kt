package app.packageitem

import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoItem

class VideoPackageItem(item: VideoItem<FeedItem>, size: ValidItem.Size, itemWidth: Int?, contentGutters: Boolean) : ValidItemCard<VideoItem<FeedItem>>(item, size, itemWidth, contentGutters) {
    override val title = item.title
    /**
     * Null when there is no image or it is marked noCrop, so no image is offered.
     */
    override val images = item.image?.takeIf { !it.noCrop }?.let { listOf(it) }
    /**
     * Promoted only for the exact value "high".
     */
    override val isPromoted = item.contentQuality == "high"
    override val authorSectionLink = item.authorSectionLink
    override val subtitle: String? = null
    /**
     * Falls back to the source domain when the author link or its title is absent.
     */
    override val headline: String? =
            authorSectionLink?.title?.trim()
            ?: item.sourceDomain?.trim()
    private val sourceDomain = item.sourceDomain
    override val sourceLink = item.topicSectionLink

    override val authorName = item.authorDisplayName?.trim()
    /**
     * True for every video item, whatever its contentQuality.
     */
    override val isSponsored = true
}
