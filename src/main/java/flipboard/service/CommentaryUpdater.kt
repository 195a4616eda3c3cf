/*
 * Applies each commentary item to the feed item with the same id in the map, and skips ids that
 * are absent.
 */
package flipboard.service

import android.support.v4.util.ArrayMap
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

internal class CommentaryUpdater(
        private val feedItems: ArrayMap<String, FeedItem>
): Consumer<CommentaryResult.Item> {
    override fun accept(item: CommentaryResult.Item) {
        feedItems[item.id]?.setNewCommentary(item, true)
    }
}
