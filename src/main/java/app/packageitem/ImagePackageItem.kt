/*
 * Image entry with view type ITEM_IMAGE. At construction it copies the wrapped item's image,
 * title, author link, author name and source domain into fields.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.ImageItem

class ImagePackageItem(
    item: ImageItem<FeedItem>,
    isPinned: Boolean
) : ValidItemBase<ImageItem<FeedItem>>(ViewType.ITEM_IMAGE, item, isPinned) {
    val image = item.image
    val title = item.title
    val authorSectionLink = item.authorSectionLink
    val authorDisplayName = item.authorDisplayName
    val sourceDomain = item.sourceDomain
}
