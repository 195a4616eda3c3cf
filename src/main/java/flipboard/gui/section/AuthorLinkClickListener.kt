/*
 * Handles a click by opening the author section linked from the attributed item.
 */
package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem

internal class AuthorLinkClickListener(private val attribution: ItemActionBarAttribution, private val items: List<FeedItem>) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Clicks do nothing unless there is exactly one item and it carries an author section
        // link.
        if (items.size == 1) {
            val link = items.firstOrNull()?.authorSectionLink
            if (link != null) {
                SectionNavigator.Companion.fromFeedSectionLink(link).openSection(attribution.context, "layout")
            }
        }
    }
}
