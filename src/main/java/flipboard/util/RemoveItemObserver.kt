package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.FeedItem
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * The item leaves the section, and the feeds showing it (as a hidden item does), once the server
 * removed it from the magazine; a failure is shown to the user.
 */
internal class RemoveItemObserver(
        private val section: Section,
        private val item: FeedItem,
        private val activity: FlipboardActivity) : FlapService.TypedResultObserver<Map<String, Any>> {

    override fun onSuccess(result: Map<String, Any>) {
        FlipboardManager.instance.postToMainThread {
            section.removeItem(item)
            FlipboardManager.instance.user.hideItem(item)
        }
    }

    override fun onError(message: String) {
        SocialActions.logger.warn("failed to remove %s from %s: %s", item.id, section.remoteId, message)
        FlipboardManager.instance.postToMainThread {
            FLToast.showError(activity, activity.getString(R.string.generic_social_error_message_generic))
        }
    }
}
