/*
 * Handles the server reply to marking a batch of items as read. On success the batch leaves the
 * owner's pending-read map and the markingRead flag is cleared. On error the items stay queued.
 */
package flipboard.service

import flipboard.model.FeedItem
import java.util.ArrayList

internal class ItemReadObserver(private val owner: FlipboardManager,
                               private val items: ArrayList<FeedItem>,
                               private val section: Section): FlapService.TypedResultObserver<Map<String, *>> {
    override fun onSuccess(r: Map<String, *>) {
        // remove the successfully updated items
        for (item in items) {
            (owner.itemsPendingRead as MutableMap<String, FeedItem>).remove(item.id)
        }
        // The flag is cleared on both success and error, so a later attempt can start.
        owner.markingRead.set(false)

        // If items outside this batch are still pending, the section is refreshed.
        if (!owner.itemsPendingRead.isEmpty()) {
            owner.refreshSectionAfterRead(section, null)
        }
    }

    override fun onError(msg: String) {
        // items remain in queue for next attempt
        owner.logger.warn("failed to mark %d items as read", items.size)
        owner.markingRead.set(false)
    }
}
