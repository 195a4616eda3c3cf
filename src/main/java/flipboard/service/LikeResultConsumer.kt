/*
 * Handles the server reply to a like or unlike. It fails on a bad reply, then logs a usage event,
 * logs an ad metric for liked ads, and records the action in the social state.
 */
package flipboard.service

import app.usage.UsageEventTracker
import flipboard.model.FeedItem
import flipboard.model.FlapObjectResult
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer
import java.io.IOException

internal class LikeResultConsumer(private val liked: Boolean, private val section: Section, private val item: FeedItem,
                                  private val serviceItem: FeedItem, private val navFrom: String) : Consumer<FlapObjectResult<Any>> {
    override fun accept(result: FlapObjectResult<Any>) {
        // Both checks must pass: success=true with code 500 still throws, sending the IOException
        // down the stream's error path.
        if (!result.success || result.code != 200) {
            throw IOException(result.errormessage)
        }
        UsageEventTracker.create(UsageEvent.EventCategory.item,
                if (liked) UsageEvent.EventAction.like else UsageEvent.EventAction.unlike,
                section, item, serviceItem.service)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit(true)

        val metrics = item.adMetricValues
        if (liked && metrics != null) {
            AdManager2.logMetricForAd(metrics.like, item.flintAd, true, false)
        }

        FlipboardManager.instance.getSocialState().recordLike(liked)
    }
}
