/*
 * A card for a video item. All of its display values are computed once in the constructor and
 * returned by the overriding getters. The subtitle is always null and the play control is always
 * shown.
 */
package app.packageitem

import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.VideoItem

class VideoPackageItem(item: VideoItem<FeedItem>, size: ValidItem.Size, itemWidth: Int?, contentGutters: Boolean) : ValidItemCard<VideoItem<FeedItem>>(item, size, itemWidth, contentGutters) {
    private val title = item.title
    /**
     * A one-element list when the item has an image that is not marked noCrop, otherwise null.
     */
    private val images = item.image?.takeIf { !it.noCrop }?.let { listOf(it) }
    private val isPromoted = item.contentQuality == "high"
    private val authorSectionLink = item.authorSectionLink
    private val subtitle: String? = null
    /**
     * Uses the trimmed author link title first, then the trimmed source domain. If both are
     * missing, the headline is null.
     */
    private val headline: String? =
            authorSectionLink?.title?.trim()
            ?: item.sourceDomain?.trim()
    private val sourceDomain = item.sourceDomain
    private val sourceLink = item.topicSectionLink

    private val authorName = item.authorDisplayName?.trim()
    private val showsPlayControl = true

    override fun getTitle() = title
    override fun getImages() = images
    override fun isPromoted() = isPromoted
    override fun getAuthorSectionLink() = authorSectionLink
    override fun getSubtitle() = subtitle
    override fun getHeadline() = headline
    override fun getSourceLink() = sourceLink
    override fun getAuthorName() = authorName
    override fun showsPlayControl() = showsPlayControl
}
