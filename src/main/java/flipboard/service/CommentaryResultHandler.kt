/*
 * Applies a fetched activity result to the matching feed items, giving each one an expiry time
 * from its ttl. A result with no items, and items whose id is not in the map, are only logged to
 * the activity log when that log is enabled.
 */
package flipboard.service

import android.util.Log
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.util.FlipLogger

internal class CommentaryResultHandler(val itemsById: Map<String, FeedItem>) : Function1<CommentaryResult, Unit> {

    override fun invoke(commentaryResult: CommentaryResult) {
        if (commentaryResult.items == null) {
            val log = ActivityCommentaryCache.activityLog
            if (log.isEnabled) {
                // the tag carries the logger name unless it is the main logger
                Log.d(if (log === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + log.name,
                        "invalid result")
            }
        } else {
            val log = ActivityCommentaryCache.activityLog
            if (log.isEnabled) {
                Log.d(if (log === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + log.name,
                        "result " + commentaryResult.items)
            }
            // Read once, so every item in this result shares the same base time.
            val now = System.currentTimeMillis()
            for (item in commentaryResult.items) {
                val feedItem = itemsById[item.id]
                if (feedItem == null) {
                    val itemLog = ActivityCommentaryCache.activityLog
                    if (itemLog.isEnabled) {
                        Log.d(if (itemLog === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + itemLog.name,
                                "null item for " + item.id)
                    }
                } else {
                    // ttl is in seconds, and 1000L turns it into milliseconds as a Long; for
                    // example, ttl 300 expires 300000 ms after now.
                    feedItem.setActivity(item, now + (item.ttl * 1000L))
                }
            }
        }
    }
}
