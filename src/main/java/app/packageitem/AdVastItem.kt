/*
 * Wraps an ad holder as a package item that uses the AD_VAST view type.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2

class AdVastItem(adHolder: AdManager2.AdHolder) : AdHolderItem<AdManager2.AdHolder>(ViewType.AD_VAST, adHolder)
