package app.packageitem

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.service.Section

/**
 * The profile header of a profile feed.
 */
class SectionHeaderItem(val section: Section) : PackageItem(ViewType.FEED_HEADER_PROFILE, false)
