package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

/**
 * Keeps the like button of an action bar in step with the liked state of its item.
 */
internal class LikeCommentaryObserver(private val actionBar: ItemActionBar) : FeedItem.CommentaryChangedObserver {
    override fun onCommentaryChanged(feedItem: FeedItem) {
        FlipboardManager.instance.postToMainThread { actionBar.updateButtonStates() }
    }
}
