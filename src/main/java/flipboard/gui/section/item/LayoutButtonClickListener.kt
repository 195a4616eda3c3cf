package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.SocialActions
import flipboard.util.getActivity

/**
 * Opens the comments section for this item.
 * @param owner The view that is the parent to the listener.
 * @param item The item that is showing the options/layout button.
 * @param section The section that contains the item.
 */
internal class LayoutButtonClickListener(
        private val owner: PostItemView,
        private val item: FeedItem,
        private val section: Section
) : View.OnClickListener {

    /**
     * v may be null and is unused. Comments open for the item given at construction, using the
     * owner's activity, with fromPostMenu false.
     */
    override fun onClick(v: View?) {
        SocialActions.openComments(item, section, owner.getActivity(), "layout_button", false)
    }
}
