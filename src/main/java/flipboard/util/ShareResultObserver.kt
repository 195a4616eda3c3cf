/*
 * Handles the result of a share request. On success it logs, submits a share usage event tagged
 * with the navigation source, and, when the config has a past-tense alert title, posts
 * MarkSharedRunnable to the main thread. On error it logs and shows the like-failure message in
 * the activity.
 */
package flipboard.util

import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.gui.LikeFailureMessages
import flipboard.gui.MessageHelper
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlapService
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * item and activity are internal so that MarkSharedRunnable can reach them.
 */
class ShareResultObserver internal constructor(internal val item: FeedItem, private val section: Section,
                                               private val navFrom: String, private val configService: ConfigService, internal val activity: FlipboardActivity) : FlapService.TypedResultObserver<Map<String, Any>> {

    override fun onSuccess(result: Map<String, Any>) {
        // item.id must be non-null here, or !! throws.
        SocialActions.logger.log("successfully shared %6s", item.id!!)

        // A section item is counted under the section category and any other item under the item
        // category.
        val usageEvent = UsageEventTracker.createEvent(if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                UsageEvent.EventAction.share, section, item, null)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        usageEvent.submit(true)
        val shareMessage = configService.pastTenseShareAlertTitle()
        // With no alert title configured, no toast is shown and the item is not marked shared,
        // though the usage event is still submitted.
        if (shareMessage != null) {
            //mark as shared
            SocialActions.flipboardManager.postToMainThread(MarkSharedRunnable(this, shareMessage))
        }
    }

    override fun onError(message: String) {
        SocialActions.logger.warn("failed to share %s: %s", item.id, message)
        // The failure message comes from LikeFailureMessages, so a failed share shows the same
        // text as a failed like.
        MessageHelper.showMessage(activity, LikeFailureMessages.getFailureMessage(activity, configService))
    }
}
