package flipboard.gui.section

import android.content.Context
import flipboard.model.Ad
import flipboard.service.Section

/**
 * A page that shows one full-page ad.
 */
class AdSectionPage(context: Context, group: Group, section: Section, navFrom: String, val ad: Ad) : SectionPage(context, group, section, null, navFrom)
