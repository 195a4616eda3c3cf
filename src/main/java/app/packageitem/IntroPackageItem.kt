/*
 * Intro entry with view type ITEM_INTRO that is never pinned; author name and description come
 * from the author section link and are null when it is null.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.StatusItem

class IntroPackageItem(
    item: StatusItem<FeedItem>
) : ValidItemBase<StatusItem<FeedItem>>(ViewType.ITEM_INTRO, item, false) {
    val text = item.text
    val authorName = item.authorSectionLink?.title
    val authorDescription = item.authorSectionLink?.description
    val authorSectionLink = item.authorSectionLink
}
