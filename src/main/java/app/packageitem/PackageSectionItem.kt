/*
 * Wraps a section link item with the author, image and title fields its view holder binds, and
 * picks the view type from the item's size.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.SectionLinkItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.util.decorateHashtag

class PackageSectionItem(item: SectionLinkItem<FeedItem>, size: ValidItem.Size, promoted: Boolean) : ValidItemBase<SectionLinkItem<FeedItem>>(viewTypeFor(size), item, promoted) {
    val title: CharSequence
    val authorName: String?
    val authorImage: ValidImage?
    val image: ValidImage?

    init {
        authorName = item.authorDisplayName
        authorImage = item.authorImage
        image = item.image

        // Only feeds of type "topic" get their title passed through decorateHashtag; every other
        // feed type keeps the raw title.
        title = if (item.feedType == "topic") {
            decorateHashtag(item.title)
        } else {
            item.title
        }
    }

    companion object {
        /**
         * Needs no else branch because it covers every Size; these three types are the only ones
         * PackageSectionViewHolder.create accepts.
         */
        fun viewTypeFor(size: ValidItem.Size): ViewType = when (size) {
            ValidItem.Size.Small -> ViewType.ITEM_SECTION_SMALL
            ValidItem.Size.Medium -> ViewType.ITEM_SECTION_MEDIUM
            ValidItem.Size.Large -> ViewType.ITEM_SECTION_LARGE
        }
    }
}
