/*
 * Measures how long a custom tab stayed open, from the given start time until it closes. It
 * records that duration twice: as a page stamp for the section, and as a submitted item-viewed
 * usage event with the time spent.
 */
package flipboard.gui.section

import android.os.SystemClock
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.usage.UsageEventTracker

internal class CustomTabClosedListener(
    private val startTime: Long,
    private val section: Section,
    private val item: PostItem<FeedItem>
) : FlipboardActivity.OnCustomTabClosedListener {
    override fun onClosed() {
        // startTime must come from the same monotonic clock; for example, a start of 5000 and a
        // stop of 12000 give 7000 ms.
        val stopTime = SystemClock.elapsedRealtime()
        val timeSpent = stopTime - startTime
        PageCounter.instance.record(SectionStamp(section.remoteId, timeSpent))
        val usageEvent = UsageEventTracker.createEvent(
            UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed, section, item.legacyItem as FeedItem, null
        )
        if ((item.legacyItem as FeedItem).isPost) {
            usageEvent[UsageEvent.CommonEventData.method] = UsageEventTracker.getMethod(item.legacyItem as FeedItem)
        }
        usageEvent[UsageEvent.CommonEventData.time_spent] = timeSpent
        usageEvent.submit()
    }
}
