package flipboard.util

import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLToast
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.settings.Facebook
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Likes the item if it is not liked yet, otherwise unlikes it. The new state shows at once; a
 * failed request puts the old state back.
 */
internal class ToggleLikeAction(
        private val itemForLikes: FeedItem,
        private val contentItem: FeedItem,
        private val section: Section,
        private val socialActivityId: String,
        private val navFrom: String,
        private val activity: FlipboardActivity) : () -> Unit {

    override fun invoke() {
        val liked = !itemForLikes.isLiked
        itemForLikes.isLiked = liked
        // A like is also shared on Facebook when the user allowed it and has a Facebook account.
        val implicitShare = if (liked && Facebook.implicit_share_facebook && FlipboardManager.instance.user.getAccount("facebook") != null) "facebook" else null
        val network = FlipboardManager.instance.flapClient.network
        val request = if (liked) network.likeItem(socialActivityId, implicitShare) else network.unlikeItem(socialActivityId, null)
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    UsageEventTracker.track(UsageEvent.EventCategory.item, if (liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike, section, contentItem, contentItem.service)
                            .set(UsageEvent.CommonEventData.nav_from, navFrom).submit(true)
                }, {
                    itemForLikes.isLiked = !liked
                    FLToast.showError(activity, activity.getString(R.string.generic_social_error_message_generic))
                })
    }
}
