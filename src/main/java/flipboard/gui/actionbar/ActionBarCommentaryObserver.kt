/*
 * Updates the toolbar's like item, its checked state and its icon, whenever the item's commentary
 * changes.
 */
package flipboard.gui.actionbar

import flipboard.model.ConfigService
import flipboard.model.FeedItem

/**
 * Keeps the toolbar's like item in step with the item's likes.
 */
internal class ActionBarCommentaryObserver(
    private val toolbar: FLToolbar,
    private val service: ConfigService
) : FeedItem.CommentaryChangedObserver {

    override fun onCommentaryChanged(item: FeedItem) {
        // Posting moves the update onto the toolbar's UI thread.
        toolbar.post {
            // Nothing happens if the current menu has no like item.
            toolbar.menu.findItem(FLToolbar.likeMenuItemId)?.let { likeItem ->
                val liked = item.isLiked
                likeItem.isChecked = liked
                likeItem.icon = toolbar.getLikeIcon(service, liked)
            }
        }
    }
}
