/*
 * Files an ip infringement report on the feed item when the ip row of the infringement sheet is
 * tapped.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActionListItemViewHolder

/**
 * Infringement sheet row: reports the item as "ip" infringement.
 */
internal class IpReportHandler(
    private val feedItem: FeedItem,
    private val section: Section,
    private val containingUsage: String,
    private val activity: FlipboardActivity
) : (ActionListItemViewHolder) -> Unit {
    /**
     * The holder goes unused; the ip reason and the infringement_ip label are passed on with the
     * item, section and usage.
     */
    override fun invoke(holder: ActionListItemViewHolder) {
        FeedItemMenus.reportWithListeners(activity, feedItem, section, containingUsage, "ip", "infringement_ip")
    }
}
