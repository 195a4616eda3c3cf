/*
 * Clickable text span that opens the item's author section from the attribution's context with the
 * "layout" source, and is drawn in the link color.
 */
package flipboard.gui.section

import android.text.TextPaint
import android.view.View
import flipboard.model.FeedItem
import flipboard.util.TextHelper

class AuthorLinkSpan internal constructor(private val attribution: ItemActionBarAttribution, private val item: FeedItem, color: Int) : TextHelper.FLClickableSpan(color) {

    override fun onClick(view: View) {
        // The author link is read at click time, and a click on an item without one does nothing.
        item.authorSectionLink?.let {
            SectionNavigator.fromFeedSectionLink(it).openSection(attribution.context, "layout")
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = linkColor
    }
}
