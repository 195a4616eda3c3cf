/*
 * Turns a post item into the fields ValidItemCard reads, computing each value once in init. The
 * getters remap names: the author name serves as title, the excerpt as subtitle, the source name
 * as headline, the post title as description, and the topic link as source link. isPromoted is
 * true only when contentQuality is exactly "high".
 */
package app.packageitem

import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import app.ui.nullIfBlank
import app.ui.nullIfEmpty

class PostPackageItem(
        item: PostItem<FeedItem>,
        size: ValidItem.Size,
        totalToRead: Int?,
        nativeAd: Boolean
) : ValidItemCard<PostItem<FeedItem>>(item, size, totalToRead, nativeAd) {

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
        // Drops noCrop images and keeps up to three. For example, five images with two marked
        // noCrop leave three. When the list is null or nothing remains, the author link's image
        // becomes a one-element list, or images is null if there is no such image.
        images = item.images?.filter { !it.noCrop }?.take(3)?.nullIfEmpty() ?: item.authorSectionLink?.image?.let { listOf(it) }
        excerpt = item.excerpt
        highQuality = item.contentQuality == "high"
        authorSectionLink = item.authorSectionLink
        authorName = item.authorDisplayName?.nullIfBlank()

        // Must run after authorSectionLink is assigned, since getSectionLink reads it. The author
        // link's title is used when the link exists and nullIfBlank keeps that title; otherwise
        // sourceDomain passed through nullIfBlank is used.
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
