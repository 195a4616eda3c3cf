/*
 * Cover entry of view type FEED_HEADER_MAGAZINE that pairs a section cover item with its Section.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem
import flipboard.service.Section

class SectionCoverPackageItem(
    coverItem: SectionCoverItem<FeedItem>,
    val section: Section
) : CoverPackageItemBase(
    ViewType.FEED_HEADER_MAGAZINE,
    coverItem
)
