/*
 * Gives package rows a section cover item, reading its image, title, description and author fields
 * into properties.
 */
package app.packageitem

import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem

/**
 * Never stretched. Cover fields are copied once at construction.
 */
abstract class CoverPackageItemBase(viewType: PackageAdapter.Companion.ViewType, val coverItem: SectionCoverItem<FeedItem>) : PackageItem(viewType, false) {
    /**
     * These vals keep the values read here; later changes to coverItem's fields are not seen
     * through them.
     */
    val image = coverItem.image
    val title = coverItem.title
    val description = coverItem.description
    val authorSectionLink = coverItem.authorSectionLink
    val authorImage = coverItem.authorImage
}
