/*
 * Handles a failed load-more of a section's feed. It logs the failure, decides whether to report
 * it, then tells the section that the update ended in error. Debug logging depends on whether the
 * network is reachable. A crash report is sent only when the network is up, and a network error is
 * reported only if the config asks for it. On every path the section gets its messages and an
 * error item event, and the listener is marked done.
 */
package flipboard.service

import android.util.Log
import flipboard.util.FlipLogger
import flipboard.util.reportCrash
import io.reactivex.functions.Consumer

internal class FeedLoadErrorHandler(private val sectionId: Long, private val section: Section,
                                   private val limit: Int, private val pageKey: String?,
                                   private val listener: LikeFailureMessages) :
        Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        // With no network available, the failure is only logged and is never reported as a crash.
        if (!FlipboardManager.instance.networkManager2.isNetworkAvailable) {
            val logger = FeedUpdater.instance.updateFeedLogger
            if (logger.isEnabled) {
                Log.d(if (logger == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + logger.name,
                        "[$sectionId]     [${section.displayTitle}] NETWORK UNAVAILABLE " +
                        "(connected=${FlipboardManager.instance.networkManager2.isConnected}, " +
                        "paused=${FlipboardManager.instance.networkManager2.isPaused})")
            }
        } else {
            val logger = FeedUpdater.instance.updateFeedLogger
            if (logger.isEnabled) {
                // The main logger logs under the bare tag, and any other logger adds its name
                // after that tag.
                val tag = if (logger == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + logger.name
                if (throwable == null) {
                    Log.d(tag, "[$sectionId]     [${section.displayTitle}] EXCEPTION")
                } else {
                    Log.d(tag, "[$sectionId]     [${section.displayTitle}] EXCEPTION", throwable)
                }
            }

            if (!AppConfig.instance.logUpdateFeedFailuresCausedByNetworkErrors && FeedUpdater.instance.isNetworkError(throwable)) {
                // network errors are not reported unless the config asks for it
            } else {
                // The crash report wraps the cause and attaches the page limit, the page key and
                // the section's remote id.
                reportCrash(IllegalStateException("Feed load-more failed", throwable),
                        "limit=$limit\npageKey=$pageKey\nsectionId=${section.remoteId}")
            }
        }

        // EXCEPTION is sent first, then END_UPDATE with false, then an Error item event.
        section.sendMessage(Section.Message.EXCEPTION, throwable)
        section.sendMessage(Section.Message.END_UPDATE, false)
        section.itemEvents.post(Section.SectionItemEvent.Error(true, throwable))
        // Setting done stops LoadMoreCompleteAction from sending END_UPDATE and FetchEnded a
        // second time.
        listener.done = true
    }
}
