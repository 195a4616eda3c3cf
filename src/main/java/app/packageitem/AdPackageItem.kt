/*
 * Pairs an ad holder with its floating view under the AD_SHADOW type; AdSpacerViewHolder sizes
 * itself from that view.
 */
package app.packageitem

import android.view.View
import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.AdManager2

class AdPackageItem constructor(adHolder: AdManager2.AdHolder, val floatingView: View) : AdHolderItem<AdManager2.AdHolder>(ViewType.AD_SHADOW, adHolder)
