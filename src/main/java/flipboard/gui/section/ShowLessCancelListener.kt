/*
 * Used as a no-argument callback: when run, it logs a show-less event with the action "cancel" for
 * the feed item and its section, tagged with navFrom.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Logs a show-less sheet that was closed without confirming.
 */
internal class ShowLessCancelListener(
    private val reason: CharSequence?,
    private val activity: FlipboardActivity,
    private val feedItem: FeedItem,
    private val section: Section,
    private val navFrom: String
) : () -> Unit {
    override fun invoke() {
        FeedItemMenus.logShowLessEvent(feedItem, section, false, "cancel", null, navFrom)
    }
}
