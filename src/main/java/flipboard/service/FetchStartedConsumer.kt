/*
 * Marks the start of a section fetch once per chain. The BooleanRef is shared with the code that
 * builds the chain, and the first emission flips it, so later emissions do nothing.
 */
package flipboard.service

import android.util.Log
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class FetchStartedConsumer<T>(private val firstFetch: Ref.BooleanRef, private val feedItemId: Long, private val section: Section) : Consumer<T> {
    override fun accept(feedItemListTriple: T) {
        if (firstFetch.element) {

            // Only the first emission in the chain will start a fetch
            firstFetch.element = false

            val feedItem = feedItemListTriple as FeedItem

            val updateFeedFlipLogger = FeedUpdater.instance.updateFeedLogger
            if (updateFeedFlipLogger.isEnabled()) {
                // The main logger uses the bare log tag; any other logger gets its name appended
                // after a colon.
                Log.d(if (updateFeedFlipLogger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + updateFeedFlipLogger.name,
                        "[" + feedItemId + "]     [" + section.displayTitle + "] FETCH_STARTED")
            }

            // Fetch has started
            section.setLocalOnly(false)
            section.itemEvents.post(Section.SectionItemEvent.FetchStarted(false))
        }
    }
}
