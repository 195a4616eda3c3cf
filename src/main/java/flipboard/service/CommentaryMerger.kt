/*
 * Merges freshly fetched commentary into the feed items found by id, keeping earlier Twitter
 * comments that the new list lacks, then forwards each result or error to an optional delegate.
 * The merger keeps a failure count across retries. Each error schedules a delayed
 * CommentaryFetchTask, given this same merger, while the device is connected and the limit is not
 * passed, so the count keeps growing over successive failures.
 */
package flipboard.service

import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.util.FlipLogger
import app.ui.StringFormatter
import app.ui.MapUtils

class CommentaryMerger(
        internal val service: FlipboardManager,
        private val itemsById: HashMap<String, FeedItem>,
        private val delegate: FlapService.CommentaryObserver?,
        internal val pendingItems: ArrayList<FeedItem>
) : FlapService.CommentaryObserver {

    /**
     * Counts the errors this merger has seen; it is only ever incremented, so a success between
     * errors does not restore retries.
     */
    private var failureCount: Int = 0

    override fun onSuccess(result: CommentaryResult?) {
        val commentaryResult = result?.items
        if (commentaryResult != null) {
            for (newItem in commentaryResult) {
                val feedItem = itemsById[newItem.id]
                if (feedItem == null) {
                    service.logger.warn("Null item for %s", newItem.id)
                } else {
                    val oldCommentList = feedItem.commentary.commentary
                    val newCommentList = newItem.commentary
                    if (oldCommentList != null && newCommentList != null) {
                        // New comments come first and old Twitter comments are appended after
                        // them. Example: 3 new comments plus 2 old Twitter ones, one of which has
                        // text equal to a new comment, give 4 comments and raise commentCount by
                        // 1.
                        val joinedCommentaryList = ArrayList<Commentary>()
                        joinedCommentaryList.addAll(newCommentList)
                        for (oldComment in oldCommentList) {
                            if ("twitter" == oldComment.service) {
                                var foundDupe = false
                                // if we have a twitter commment (old) that isn't in the full list (new) then add it
                                for (newComment in newCommentList) {
                                    // A comment whose text fails the isEmpty check never counts as
                                    // a duplicate, so such old Twitter comments are always kept.
                                    if (!MapUtils.isEmpty(oldComment.text) && !MapUtils.isEmpty(newComment.text) && oldComment.text == newComment.text) {
                                        foundDupe = true
                                        break
                                    }
                                }
                                if (!foundDupe) {
                                    joinedCommentaryList.add(oldComment)
                                    newItem.commentCount++
                                }
                            }
                        }
                        newItem.commentary = joinedCommentaryList
                    }
                    // Runs even when either list is null, in which case the new item is applied
                    // unmerged.
                    feedItem.setNewCommentary(newItem, true)
                }
            }
        }

        if (delegate != null) {
            delegate.onSuccess(result)
        }
    }

    override fun onError(msg: String) {
        FlipLogger.MAIN.warn("Failed to get commentary: %s", msg)
        val maxRetries = 2
        // With a limit of 2, the first and second errors may retry and the third and later errors
        // do not.
        failureCount++
        val willRetry = failureCount <= maxRetries
        if (willRetry && service.networkManager2.isConnected) {
            FlipLogger.MAIN.info("    retrying...")
            service.postToMainThreadDelayed(2000, CommentaryFetchTask(this))
        }
        if (delegate != null) {
            delegate.onError(StringFormatter.format("%s;retrying:%s", msg, willRetry))
        }
    }
}
