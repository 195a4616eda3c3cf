package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2

/**
 * A row that shows a placed ad. Ads are set apart from the content around them by a divider.
 */
abstract class AdHolderItem<T : AdManager2.AdHolder>(viewType: ViewType, val adHolder: T) : PackageItem(viewType, true)
