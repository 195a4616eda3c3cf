/*
 * Maps a feed item to a title string. A group uses its first child, or itself when it has none,
 * and a missing title becomes an empty string.
 */
package flipboard.gui.personal

import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import io.reactivex.functions.Function

internal object TitleExtractor : Function<FeedItem, String> {

    override fun apply(feedItem: FeedItem): String {
        val resolvedItem = if (feedItem.isGroup()) {
            feedItem.items?.let { items ->
                items.getOrNull(0)
            }
        } else {
            feedItem
        } ?: feedItem

        return AvatarLoader.getItemTitle(resolvedItem) ?: ""
    }
}
