/*
 * Commentary observer that, on each change, hands a CommentaryChangedAction for the held action
 * bar to FlipboardManager's runWhenReady.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

class CommentaryChangeListener internal constructor(internal val actionBar: ItemActionBar) : FeedItem.CommentaryChangedObserver {
    override fun onCommentaryChanged(feedItem: FeedItem) {
        FlipboardManager.instance.runWhenReady(CommentaryChangedAction(this))
    }
}
