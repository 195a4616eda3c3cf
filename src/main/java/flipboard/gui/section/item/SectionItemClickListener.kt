/*
 * Opens the overflow menu for feedItem in section when a view it is attached to is clicked, with
 * the menu anchored to the owner's overflow button.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.gui.section.FeedItemMenus
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.getActivity

internal class SectionItemClickListener(private val owner: PostTabletView, private val feedItem: FeedItem, private val section: Section) : View.OnClickListener {
    override fun onClick(v: View?) {
        FeedItemMenus.showItemOverflowMenu(getActivity(owner), owner.overflowButton, feedItem, section)
    }
}
