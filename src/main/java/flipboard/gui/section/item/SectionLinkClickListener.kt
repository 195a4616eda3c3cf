/*
 * On click, plays the item animation for a carousel item, passing the title of the item's author
 * section link, or of its topic section link when the author link is null.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.util.activity
import flipboard.util.SocialActions

internal class SectionLinkClickListener internal constructor(
        private val owner: ItemController,
        private val feedItem: FeedItem,
        private val itemView: CarouselItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        var sectionLink = feedItem.authorSectionLink
        if (sectionLink == null) {
            sectionLink = feedItem.topicSectionLink
        }
        // When both links are null, the title passed is null.
        SocialActions.showItemAnimation(
                owner.activity, itemView.view, owner.section,
                feedItem, "layout", sectionLink?.title)
    }
}
