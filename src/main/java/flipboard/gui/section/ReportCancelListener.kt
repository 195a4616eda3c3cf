package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Logs a report sheet that was closed without choosing a reason.
 */
internal class ReportCancelListener(
    private val section: Section,
    private val feedItem: FeedItem,
    private val activity: FlipboardActivity,
    private val navFrom: String
) : () -> Unit {
    override fun invoke() {
        FeedItemMenus.logReport(feedItem, section, false, null, navFrom)
    }
}
