/*
 * When its menu row is tapped, saves the stored item's image through ImageSaver, using the
 * activity and section it was built with.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.ImageSaver

internal class ItemMenuActionHandler(
        private val activity: FlipboardActivity, private val item: FeedItem, private val section: Section,
        private val text: String, private val isProfileCover: Boolean, private val anchorView: View?, private val menuView: View?, private val position: Int,
        private val view: View?) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        ImageSaver.saveImage(activity, item, section)
    }
}
