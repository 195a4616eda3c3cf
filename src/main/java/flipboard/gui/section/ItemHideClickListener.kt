/*
 * Responds to a tap on its menu row by removing the stored item from the stored section through
 * SocialActions.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

internal class ItemHideClickListener(private val activity: FlipboardActivity, private val item: FeedItem,
                                     private val section: Section, private val text: String, private val isProfileCover: Boolean,
                                     private val anchorView: View?, private val menuView: View?, private val position: Int,
                                     private val view: View?) : Function1<ActionListItemViewHolder, Unit> {
    override fun invoke(holder: ActionListItemViewHolder) {
        SocialActions.removeFromSection(activity, item, section)
    }
}
