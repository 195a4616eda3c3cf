package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Likes the item if it is not liked yet, otherwise unlikes it, through the API client: the new
 * state shows at once; a failed request puts the old state back and says so.
 */
internal class ToggleLikeAction(
        private val itemForLikes: FeedItem,
        private val contentItem: FeedItem,
        private val section: Section,
        private val socialActivityId: String,
        private val navFrom: String,
        private val activity: FlipboardActivity) : () -> Unit {

    override fun invoke() {
        FlipboardManager.instance.flapClient.setItemLiked(contentItem, itemForLikes, section, socialActivityId, !itemForLikes.isLiked, navFrom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {
                    FLToast.showError(activity, activity.getString(R.string.generic_social_error_message_generic))
                })
    }
}
