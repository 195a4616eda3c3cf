/*
 * Dispatches a tap in an item's toolbar menu, by menu id, to the social, image-saving and
 * feed-menu helpers. The activity is read from the toolbar at each tap. Every handled id returns
 * true; an unknown id, a flip with no source URL, or a like that is hidden or has no likeable item
 * returns false, so the tap is reported as unhandled.
 */
package flipboard.gui.actionbar

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import flipboard.app.R
import flipboard.gui.section.FeedItemMenus
import flipboard.model.FeedItem
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageSaver
import flipboard.util.SocialActions
import flipboard.util.activity

/**
 * Handles the item menu built by FLToolbar.populateFeedItemMenu. Actions on the item itself
 * (share, save, read later, report, ...) use the original item; commenting uses the shown item and
 * liking the item that carries the likes.
 */
internal class ItemMenuClickListener(
    private val toolbar: FLToolbar,
    private val section: Section,
    private val originalItem: FeedItem,
    private val from: String,
    private val likeableItem: FeedItem?,
    private val item: FeedItem,
    private val showLike: Boolean
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val activity = toolbar.activity
        when (menuItem.itemId) {
            FLToolbar.commentMenuItemId -> SocialActions.openComments(item, section, activity, from, true)
            FLToolbar.shareSocialMenuItemId -> SocialActions.startShare(activity, section, originalItem, from)
            FLToolbar.shareSystemMenuItemId -> SocialActions.shareIntentDirect(activity, originalItem, section, from)
            FLToolbar.flipMenuItemId -> {
                // With no source URL there is nothing to flip, so the tap is left unhandled.
                val url = originalItem.sourceURL ?: return false
                SocialActions.openShareActivity(activity, url, section)
            }
            FLToolbar.saveImageMenuItemId -> ImageSaver.saveImage(activity, originalItem, section)
            FLToolbar.likeMenuItemId -> {
                val likeItem = likeableItem
                // Both conditions are needed: for example, showLike true but likeableItem null
                // returns false without toggling anything.
                if (!showLike || likeItem == null) {
                    return false
                }
                SocialActions.toggleLike(activity, section, originalItem, likeItem, from)
            }
            FLToolbar.readLaterMenuItemId -> SocialActions.readLater(activity, originalItem, section)
            FLToolbar.viewOnWebMenuItemId -> SocialActions.openSourceUrl(activity, originalItem)
            FLToolbar.showLessMenuItemId -> FeedItemMenus.showLessLikeThis(activity, originalItem, section, null, from)
            FLToolbar.reportMenuItemId -> FeedItemMenus.showReportDialog(activity, originalItem, section, from)
            // Unlike the other actions, this one starts a server request and changes the item only
            // when the reply comes back.
            FLToolbar.markUnreadMenuItemId -> markUnread()
            else -> return false
        }
        return true
    }

    /**
     * Asks the server to mark the item unread again; the item shows as unread once it agrees.
     */
    private fun markUnread() {
        val manager = FlipboardManager.instance
        // Sends the section's remote id with a one-item list holding the original item; the result
        // map is not read.
        manager.flapService.markUnread(manager.user, section.remoteId, listOf(originalItem),
            object : FlapService.TypedResultObserver<Map<String, Any>> {
                override fun onSuccess(result: Map<String, Any>) {
                    originalItem.isRead = false
                }

                override fun onError(message: String) {
                    // The error toast is posted to the main thread, so it is shown from there
                    // whichever thread calls onError; the server's message is not shown.
                    manager.postToMainThread { toolbar.activity.toaster.showError(toolbar.context.getString(R.string.please_try_again_later)) }
                }
            })
    }
}
