/*
 * An abstract package item that adds a compact flag and passes the view type and stretched setting
 * up to PackageItem.
 */
package app.packageitem

abstract class CompactPackageItem(viewType: PackageAdapter.Companion.ViewType, val compact: Boolean, stretched: Boolean) :
        PackageItem(viewType, stretched)
