/*
 * Passes each list of feed items that a stream emits to SectionPage.updateFeedItems for the owning
 * page.
 */
package flipboard.gui.section

import flipboard.model.FeedItem

internal class FeedItemsConsumer(private val owner: SectionPage) : io.reactivex.functions.Consumer<List<FeedItem>> {
    override fun accept(t: List<FeedItem>) {
        SectionPage.updateFeedItems(owner, t)
    }
}
