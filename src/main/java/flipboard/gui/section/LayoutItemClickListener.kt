/*
 * Click handler that opens comments for the held item and section, with the action bar's context
 * cast to FlipboardActivity and layout_item as origin label.
 */
package flipboard.gui.section

import android.view.View
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.SocialActions

internal class LayoutItemClickListener(private val actionBar: ItemActionBar, private val item: FeedItem, private val section: Section) : View.OnClickListener {

    override fun onClick(v: View) {
        // The last argument is true only while the caption view's text equals the
        // write_a_caption_placeholder string.
        SocialActions.openComments(
            item,
            section,
            actionBar.context as FlipboardActivity,
            "layout_item",
            ItemActionBar.getCaptionView(actionBar).text == actionBar.context.getString(R.string.write_a_caption_placeholder)
        )
    }
}
