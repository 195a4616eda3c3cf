package flipboard.service

import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

/**
 * The like request failed: the item goes back to the state it had before.
 */
internal class LikeStateReverter(private val item: FeedItem, private val shouldLike: Boolean) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        item.setLiked(!shouldLike)
    }
}
