/*
 * Holds a sponsor's name and optional image for a SPONSOR_HEADER row.
 */
package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.model.ValidImage

class SponsorHeaderItem(val name: String, val image: ValidImage?) : PackageItem(ViewType.SPONSOR_HEADER, false)
