package flipboard.widget

import flipboard.model.FeedItem

/**
 * Extracts the trimmed author name from a [FeedItem]
 */
internal object AuthorNameExtractor : (FeedItem) -> String? {
    /**
     * A missing author stays null. A whitespace-only name becomes empty.
     */
    override fun invoke(item: FeedItem) = item.primaryItem.authorDisplayName?.trim()
}
