/*
 * When its menu row is tapped, opens the report dialog for the stored item in the stored section
 * with the stored text, through FeedItemMenus.showReportDialog.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

internal class ItemSaveClickListener(private val activity: FlipboardActivity, private val item: FeedItem,
                                     private val section: Section, private val text: String, private val isProfileCover: Boolean,
                                     private val anchorView: View?, private val menuView: View?, private val position: Int,
                                     private val view: View?) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.showReportDialog(activity, item, section, text)
    }
}
