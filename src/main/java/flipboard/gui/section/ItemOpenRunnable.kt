package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.service.Section

/**
 * Opens the section's preselected first item as soon as the feed has arrived, without a
 * transition, as if it had been tapped on the first page.
 */
internal class ItemOpenRunnable(
    private val handler: SectionItemEventHandler,
    private val item: ValidItem<FeedItem>,
    private val section: Section,
    private val activity: FlipboardActivity
) : Runnable {
    override fun run() {
        handleLayoutItemClick(item, section, 0, activity, true, null, handler.navFrom)
        activity.overridePendingTransition(0, 0)
    }
}
