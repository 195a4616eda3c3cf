package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.SectionCoverItem

/**
 * Wraps the SectionCoverItem together with the [showTitle] and [showAuthor] flags.
 */
class CoverPackageItem constructor(coverItem: SectionCoverItem<FeedItem>, val showTitle: Boolean, val showAuthor: Boolean)
    : CoverPackageItemBase(ViewType.FEED_HEADER_PACKAGE, coverItem)
