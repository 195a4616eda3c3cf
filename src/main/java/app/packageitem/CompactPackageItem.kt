package app.packageitem

/**
 * Adds a compact flag to PackageItem's view type and stretching.
 */
abstract class CompactPackageItem(viewType: ViewTypes.Companion.ViewType, val compact: Boolean, stretched: Boolean) :
        PackageItem(viewType, stretched)
