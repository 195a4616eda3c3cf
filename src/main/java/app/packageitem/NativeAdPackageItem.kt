/*
 * Wraps an ad holder as a package item tagged with the constructed-native-ad view type.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2.AdHolder

class NativeAdPackageItem(adHolder: AdHolder) : AdHolderItem<AdHolder>(ViewType.AD_CONSTRUCTED_NATIVE, adHolder)
