/*
 * Base for package entries, holding the adapter view type and the pin flag.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType

sealed class PackageItem(
    val viewType: ViewType,
    val isPinned: Boolean
)
