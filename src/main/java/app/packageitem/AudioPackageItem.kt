/*
 * Adapts an audio feed item into a package card. Every value is read from the item once, at
 * construction, and kept in a private field; the overridden getters just return those fields. The
 * card always shows a play control. It counts as promoted only when the item's content quality
 * equals "high".
 */
package app.packageitem

import app.ui.nullIfBlank
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink

class AudioPackageItem(item: AudioItem<FeedItem>, sizeHint: ValidItem.Size, rank: Int?, isLastInRow: Boolean) : ValidItemCard<AudioItem<FeedItem>>(item, sizeHint, rank, isLastInRow) {

    val itemId = item.id
    /**
     * Artist and title are joined with " - ", so artist "X" and title "Y" give "X - Y".
     */
    private val title = listOf(item.artist, item.title).joinToString(" - ")
    private val images = item.albumArtImage?.let { listOf(it) }
    private val subtitle = item.description
    private val isPromoted = item.contentQuality == "high"
    private val userMagazine = item.authorSectionLink
    /**
     * Uses the author magazine's title. Falls back to the source domain when that title, after
     * nullIfBlank, is null.
     */
    private val subheadline = userMagazine?.title?.nullIfBlank()
            ?: item.sourceDomain?.nullIfBlank()
    private val headline = item.authorDisplayName?.nullIfBlank()
    private val sourceDomain = item.sourceDomain
    private val sourceLink = item.topicSectionLink
    private val showsPlayControl = true

    override fun getImages() = images

    override fun getSubtitle() = subtitle
    override fun getHeadline() = headline
    override fun getSubhead() = subheadline

    /**
     * The description is the joined artist-title string, while the item's own description is
     * served as the subtitle.
     */
    override fun getDescription() = title
    override fun getSourceLink() = sourceLink
    override fun getSectionLink() = userMagazine
    override fun showsPlayControl() = showsPlayControl
    override fun isPromoted() = isPromoted
}
