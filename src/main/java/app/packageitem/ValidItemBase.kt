package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.FeedItem
import flipboard.model.ValidItem

/**
 * A row that shows one content item. Items of a group are drawn without dividers between them,
 * so only rows outside a group are pinned to a divider.
 */
abstract class ValidItemBase<T : ValidItem<FeedItem>>(
    viewType: ViewType,
    val item: T,
    val isInGroup: Boolean
) : PackageItem(viewType, !isInGroup)
