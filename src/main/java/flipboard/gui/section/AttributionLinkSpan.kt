/*
 * Clickable text span that opens its fixed section link from the attribution's context with the
 * "layout" source, and is drawn in the link color.
 */
package flipboard.gui.section

import android.text.TextPaint
import android.view.View
import flipboard.model.FeedSectionLink
import flipboard.util.TextHelper

class AttributionLinkSpan internal constructor(private val attribution: ItemActionBarAttribution, private val link: FeedSectionLink, color: Int) : TextHelper.FLClickableSpan(color) {

    override fun onClick(view: View) {
        SectionNavigator.fromFeedSectionLink(link).openSection(attribution.context, "layout")
    }

    /**
     * Sets only the color and does not call super, so nothing else about the text's drawing is
     * changed here.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = linkColor
    }
}
