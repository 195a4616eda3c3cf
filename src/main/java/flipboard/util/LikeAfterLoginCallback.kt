package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Runs the like the user asked for once the login it needed has succeeded; a cancelled login likes
 * nothing.
 */
internal class LikeAfterLoginCallback(
        private val activity: FlipboardActivity,
        private val section: Section,
        private val contentItem: FeedItem,
        private val itemForLikes: FeedItem,
        private val navFrom: String) : (Boolean) -> Unit {

    override fun invoke(loggedIn: Boolean) {
        if (loggedIn) {
            SocialActions.toggleLike(activity, section, contentItem, itemForLikes, navFrom)
        }
    }
}
