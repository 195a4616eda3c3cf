package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Logs a report that was taken back before it was sent.
 */
internal class ReportAltClickListener(
    private val feedItem: FeedItem,
    private val section: Section,
    private val containingUsage: String?,
    private val action: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        FeedItemMenus.logReport(feedItem, section, false, action, containingUsage)
    }
}
