package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2

/**
 * A placed ad slot that shows nothing (a "no-ad" answer or an ad that cannot be shown), kept so
 * the slot stays counted.
 */
class NoAdItem(adHolder: AdManager2.AdHolder) : AdHolderItem<AdManager2.AdHolder>(ViewType.AD_NO_AD, adHolder)
