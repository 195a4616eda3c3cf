/*
 * Turns an album item into the fields ValidItemCard reads, computing each value once in init so
 * the getters only return stored values. The getters remap names: the author name serves as title,
 * the excerpt as subtitle, the source name as headline, the album title as description, and the
 * topic link as source link. isPromoted is true only when contentQuality is exactly "high".
 */
package app.packageitem

import flipboard.model.AlbumItem
import flipboard.model.FeedItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import app.ui.nullIfBlank

class AlbumPackageItem(
        item: AlbumItem<FeedItem>,
        size: ValidItem.Size,
        totalToRead: Int?,
        nativeAd: Boolean
) : ValidItemCard<AlbumItem<FeedItem>>(item, size, totalToRead, nativeAd) {

    private val title: String?
    private val images: List<ValidImage>?
    private val excerpt: String?
    private val highQuality: Boolean
    private val authorSectionLink: ValidSectionLink?
    private val authorName: String?
    private val sourceName: String?
    private val sourceDomain: String?
    private val topicSectionLink: ValidSectionLink?

    init {
        title = item.title
        // Keeps at most the first three images, so five images become images one to three.
        images = item.images.take(3)
        excerpt = item.description
        highQuality = item.contentQuality == "high"
        authorSectionLink = item.authorSectionLink
        authorName = item.authorDisplayName?.nullIfBlank()

        // Must run after authorSectionLink is assigned, since getSectionLink reads it. The author
        // link's title is used when the link exists and nullIfBlank keeps that title; otherwise
        // sourceDomain passed through nullIfBlank is used, which may be null.
        sourceName = getSectionLink().let { sl ->
            sl?.title?.nullIfBlank().let { sn -> if (sl != null && sn != null) sn else item.sourceDomain?.nullIfBlank() }
        }

        sourceDomain = item.sourceDomain
        topicSectionLink = item.topicSectionLink
    }

    override fun getTitle(): String? = authorName
    override fun getSectionLink(): ValidSectionLink? = authorSectionLink
    override fun getSubtitle(): String? = excerpt
    override fun showsPlayControl(): Boolean = expanded
    override fun getImages(): List<ValidImage>? = images
    override fun getHeadline(): String? = sourceName
    override fun getDescription(): String? = title
    override fun getSourceLink(): ValidSectionLink? = topicSectionLink

    override fun isPromoted(): Boolean = highQuality
    private var expanded = false
}
