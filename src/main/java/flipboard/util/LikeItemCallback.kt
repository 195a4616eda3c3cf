/*
 * A service callback for liking or unliking a feed item. On success it records a usage event,
 * reports an ad metric for likes, updates the social state and forwards the result. On failure it
 * reverts feedItem's liked flag and forwards the error. The observer is held weakly, so nothing is
 * forwarded once it has been collected.
 */
package flipboard.util

import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.ServiceResultCallback
import flipboard.toolbox.usage.UsageEvent
import java.lang.ref.WeakReference

class LikeItemCallback(private val liked: Boolean,
                       private val section: Section,
                       private val item: FeedItem,
                       private val navFrom: String,
                       private val observerRef: WeakReference<ServiceResultCallback>,
                       private val feedItem: FeedItem,
                       private val activity: FlipboardActivity) : ServiceResultCallback() {

    override fun getHostActivity(): FlipboardActivity? {
        return activity
    }

    override fun onSuccess(obj: Map<String, Any>) {
        val eventAction = if (liked) {
            UsageEvent.EventAction.like
        } else {
            UsageEvent.EventAction.unlike
        }
        UsageEventTracker.track(UsageEvent.EventCategory.item, eventAction, section, item, item.service)
                .set(UsageEvent.CommonEventData.nav_from, navFrom).submit(true)
        val adValues = item.adMetricValues
        // Only a like on an item with ad metric values reports the ad's like metric; an unlike
        // reports nothing.
        if (liked && adValues != null) {
            AdManager2.logMetricForAd(adValues.like, item.flintAd, true, false)
        }
        FlipboardManager.instance.getSocialState().updateLikeState(liked)

        // Forwarding comes last, after tracking and the state update.
        observerRef.get()?.onSuccess(obj)
    }

    override fun onError(message: String) {
        // Reverts feedItem, which is separate from item, to the opposite of the requested state. A
        // failed like therefore leaves liked false.
        feedItem.liked = !liked
        observerRef.get()?.onError(message)
    }

    /**
     * Applies the same revert for errors that a service reports.
     */
    override fun onServiceError(service: String, errorMessage: String) {
        feedItem.liked = !liked
        observerRef.get()?.onServiceError(service, errorMessage)
    }
}
