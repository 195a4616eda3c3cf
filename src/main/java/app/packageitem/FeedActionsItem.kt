package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType

/**
 * The actions row at the end of a package feed; reaching it means the feed was read to the end.
 */
class FeedActionsItem : PackageItem(ViewType.FEED_ACTIONS, true)
