/*
 * Opens the comments for one feed item in its section when the holder's attribution row is
 * clicked, passing the holder's activity and the "layout_button" tag.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.SocialActions
import flipboard.util.getActivity

internal class OpenItemClickListener(
        private val owner: FeedViewHolder,
        private val feedItem: FeedItem,
        private val section: Section)
: View.OnClickListener {

    override fun onClick(view: View) {
        SocialActions.openComments(feedItem, section, owner.getActivity(), "layout_button", false)
    }
}
