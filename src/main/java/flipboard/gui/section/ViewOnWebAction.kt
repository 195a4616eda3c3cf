/*
 * Serves as the callback of an action list row: when the row is chosen, it passes the activity and
 * item captured at construction to SocialActions.openSourceUrl, which does the opening.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.SocialActions

/**
 * Overflow menu row: opens the item's original page.
 */
internal class ViewOnWebAction(
    private val activity: FlipboardActivity,
    private val item: FeedItem,
    private val section: Section,
    private val label: String,
    private val flag: Boolean,
    private val anchorView: View?,
    private val parentView: View?,
    private val position: Int,
    private val itemView: View?
) : (ActionListItemViewHolder) -> Unit {
    /**
     * The holder argument is not read, so the result depends only on the item given at
     * construction.
     */
    override fun invoke(holder: ActionListItemViewHolder) {
        SocialActions.openSourceUrl(activity, item)
    }
}
