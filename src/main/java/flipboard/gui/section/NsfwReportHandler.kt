/*
 * Row handler of the report sheet that reports the item with "nsfw" as both reason arguments
 * through FeedItemMenus.reportWithListeners.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

/**
 * Report sheet row: reports the item as "nsfw".
 */
internal class NsfwReportHandler(
    private val section: Section,
    private val item: FeedItem,
    private val activity: FlipboardActivity,
    private val navFrom: String
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(holder: ActionListItemViewHolder) {
        // The tapped holder is not used; the row alone picks the reason.
        FeedItemMenus.reportWithListeners(activity, item, section, navFrom, "nsfw", "nsfw")
    }
}
