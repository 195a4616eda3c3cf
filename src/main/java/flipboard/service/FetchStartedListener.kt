/*
 * Signals that a fetch has started when its first item arrives. On the first value it clears a
 * shared pending flag, logs FETCH_STARTED and posts a FetchStarted event to the section.
 */
package flipboard.service

import android.util.Log
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class FetchStartedListener<T>(private val fetchPending: Ref.BooleanRef, private val requestId: Long,
                              private val section: Section) : Consumer<T> {
    override fun accept(it: T) {
        // The flag is a shared Ref, so later items, and any other holder of the same ref, skip
        // this block.
        if (fetchPending.element) {
            fetchPending.element = false
            val item = it as FeedItem
            val logger = FeedUpdater.instance.updateFeedLogger
            if (logger.isEnabled) {
                Log.d(if (logger == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + logger.name,
                        "[$requestId]     [${section.displayTitle}] FETCH_STARTED")
            }
            section.itemEvents.post(Section.SectionItemEvent.FetchStarted(true))
        }
    }
}
