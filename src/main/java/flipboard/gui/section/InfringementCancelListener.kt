/*
 * Logs that an infringement report on the feed item was started and then abandoned.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Logs an infringement report that was started and then cancelled.
 */
internal class InfringementCancelListener(
    private val feedItem: FeedItem,
    private val section: Section,
    private val containingUsage: String,
    private val activity: FlipboardActivity
) : () -> Unit {
    override fun invoke() {
        // Logs with the false flag and the infringement kind, together with the section and the
        // usage that contained the item.
        FeedItemMenus.logReport(feedItem, section, false, "infringement", containingUsage)
    }
}
