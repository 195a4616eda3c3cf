/*
 * A pinned group-header package item that copies the franchise item's title, description and
 * section link once, at construction, for the header view holder.
 */
package app.packageitem

import flipboard.model.FeedItem
import flipboard.model.FranchiseItem

class GroupHeaderItem(franchiseItem: FranchiseItem<FeedItem>): PackageItem(PackageAdapter.Companion.ViewType.GROUP_HEADER, isPinned = true){
    val title = franchiseItem.title
    val description = franchiseItem.description
    val sectionLink = franchiseItem.sectionLink
}
