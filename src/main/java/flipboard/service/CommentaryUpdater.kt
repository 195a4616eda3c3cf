package flipboard.service

import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

internal class CommentaryUpdater(
        private val feedItems: a.b.j.g.b_2<String, FeedItem>
): Consumer<CommentaryResult.Item> {
    override fun accept(item: CommentaryResult.Item) {
        // Items whose id is not in the map are ignored.
        feedItems[item.id]?.setNewCommentary(item, true)
    }
}
