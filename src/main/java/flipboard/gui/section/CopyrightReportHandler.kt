package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

/**
 * Infringement sheet row: reports the item as "copyright" infringement.
 */
internal class CopyrightReportHandler(
    private val feedItem: FeedItem,
    private val section: Section,
    private val containingUsage: String,
    private val activity: FlipboardActivity
) : (ActionListItemViewHolder) -> Unit {
    /**
     * The tapped row's holder is never read; the report uses only the values given at
     * construction.
     */
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.reportWithListeners(activity, feedItem, section, containingUsage, "copyright", "infringement_copyright")
    }
}
