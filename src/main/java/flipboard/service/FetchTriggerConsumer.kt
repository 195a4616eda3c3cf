/*
 * On receiving a Disposable, it logs FETCH_TRIGGERED with the start time and section title when
 * the feed logger is enabled. It then always posts FetchTriggered(false) to the section's item
 * events.
 */
package flipboard.service

import android.util.Log
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable

internal class FetchTriggerConsumer<T>(private val startTime: Long, private val section: Section) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        val logger = FeedUpdater.updateFeedLogger
        if (logger.isEnabled()) {
            Log.d(if (logger === FlipLogger.MAIN) FlipLogger.logTag else "${FlipLogger.logTag}: ${logger.name}",
                    "[$startTime]     [${section.displayTitle}] FETCH_TRIGGERED")
        }
        section.itemEvents.post(Section.SectionItemEvent.FetchTriggered(false))
    }
}
