/*
 * Click listener that logs a sent report of the feed item.
 */
package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Logs a report that was sent.
 */
internal class ReportClickListener(
    private val feedItem: FeedItem,
    private val section: Section,
    private val containingUsage: String?,
    private val action: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // true marks the report as sent; ReportAltClickListener logs the same call with false.
        FeedItemMenus.logReport(feedItem, section, true, action, containingUsage)
    }
}
