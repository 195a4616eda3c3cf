/*
 * Toggles one report reason in an action sheet. Each tap flips the row's selected state and
 * restyles the title color and check icon to match. It then adds the reason to the shared mutable
 * set passed in, or removes it, so a confirm handler holding the same set can read the final
 * choice.
 */
package flipboard.gui.section

import android.view.View
import app.ui.getColor
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder
import flipboard.util.ActionSheet

internal class ReportSelectionToggle(private val reportable: FeedItemMenus.Reportable,
                            private val sheet: ActionSheet,
                            private val items: List<*>,
                            private val activity: FlipboardActivity,
                            private val selectedReports : MutableSet<FeedItemMenus.Reportable>,
                            private val feedItem: FeedItem,
                            private val section: Section,
                            private val label: String?)
    : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        it.itemView.isSelected = !it.itemView.isSelected
        // The state is read back after the flip, so styling and set membership follow the new
        // state. For example, an unselected row becomes selected, turns brand red, shows its icon
        // and joins the set.
        val isSelected : Boolean = it.itemView.isSelected
        it.titleView.setTextColor(activity.getColor(if (isSelected) flipboard.app.R.color.brand_red else flipboard.app.R.color.black))
        // INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift when
        // the icon is toggled.
        it.selectedIconView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        if (isSelected) {
            // Set semantics make a repeated add, or the removal of an absent reason, a no-op.
            selectedReports.add(reportable)
        } else {
            selectedReports.remove(reportable)
        }
    }
}
