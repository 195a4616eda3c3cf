/*
 * Ends a failed feed refresh. It logs the failure, may send a crash report, and then tells the
 * section's observers, its item event bus and the listener that the fetch is over. Apart from
 * section and listener, the constructor values only go into the log lines and the crash report
 * context.
 */
package flipboard.service

import android.util.Log
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

/**
 *  Handle error cases, as a function of the Exception, and notify listeners.
 */
internal class RefreshErrorHandler(private val feedItemId: Long, private val section: Section, private val wasAutoRefresh: Boolean,
                                   private val limit: Int, private val updateId: String?, private val sectionUpdateIds: String,
                                   private val listener: LikeFailureMessages) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        val updateFeedFlipLogger = FeedUpdater.instance.updateFeedLogger

        // When isLimitedConnection is false, the failure is only logged, along with the networking
        // flags, and no crash report is sent.
        if (!FlipboardManager.instance.networkManager2.isLimitedConnection) {
            if (updateFeedFlipLogger.isEnabled()) {
                Log.d(if (updateFeedFlipLogger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + updateFeedFlipLogger.name,
                        "[" + feedItemId + "]     [" + section.displayTitle + "] NETWORK UNAVAILABLE" + " (connected=" + FlipboardManager.instance.networkManager2.isNetworkingEnabled + ", paused=" + FlipboardManager.instance.networkManager2.isBackgroundAllowed + ")")
            }
        } else {
            if (updateFeedFlipLogger.isEnabled()) {
                val tag = if (updateFeedFlipLogger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + updateFeedFlipLogger.name
                // A null throwable is logged without a stack trace.
                if (throwable == null) {
                    Log.d(tag, "[" + feedItemId + "]     [" + section.displayTitle + "] EXCEPTION")
                } else {
                    Log.d(tag, "[" + feedItemId + "]     [" + section.displayTitle + "] EXCEPTION", throwable)
                }
            }

            // Network errors are only reported when the config asks for it
            if (AppConfig.getSettings().logUpdateFeedFailuresCausedByNetworkErrors || !FeedUpdater.instance.isNetworkError(throwable!!)) {
                // With the config flag off, a network error is dropped while any other error is
                // reported, with the refresh parameters as context.
                CrashReporter.reportCrash(IllegalStateException("Feed refresh failed", throwable),
                        "wasAutoRefresh=$wasAutoRefresh\nlimit=$limit\nsectionId=${section.remoteId}\nupdateId=$updateId\nsectionUpdateIds=$sectionUpdateIds")
            }
        }

        // fetch has ended due to an error
        section.notifyObservers(Section.Message.EXCEPTION, throwable)
        // fetch has ended
        section.notifyObservers(Section.Message.END_UPDATE, true)
        section.itemEvents.post(Section.SectionItemEvent.Error(false, throwable))
        // The listener is told last, after the section's observers and event bus.
        listener.onFinished(true)
    }
}
