/*
 * Wraps SectionPaginator.isVisibleItem as a plain (FeedItem) -> Boolean function.
 */
package flipboard.gui.section

import flipboard.model.FeedItem

internal object FeedItemFilterPredicate : (FeedItem) -> Boolean {
    override fun invoke(feedItem: FeedItem): Boolean {
        return SectionPaginator.isVisibleItem(feedItem)
    }
}
