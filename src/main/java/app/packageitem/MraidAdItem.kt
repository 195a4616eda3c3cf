package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2

/**
 * A 300x250 MRAID ad, shown in its own web view container.
 */
class MraidAdItem(adHolder: AdManager2.AdHolder) : AdHolderItem<AdManager2.AdHolder>(ViewType.AD_MRAID, adHolder)
