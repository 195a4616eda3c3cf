/*
 * Runs when all section refreshes end. It logs the refresh id when the feed logger is enabled,
 * refreshes the user's caches and, only when countsAsRefresh is true, decrements the network
 * request counter.
 */
package flipboard.service

import android.util.Log
import flipboard.util.FlipLogger
import io.reactivex.functions.Action

internal class RefreshEndRunnable(private val refreshId: Long,
                         private val countsAsRefresh: Boolean) : Action {
    override fun run() {
        val logger = FeedUpdater.updateFeedLogger
        if (logger.isEnabled()) {
            Log.d(if (logger === FlipLogger.MAIN) FlipLogger.logTag else "${FlipLogger.logTag}: ${logger.name}",
                    "[$refreshId] << REFRESH END (all section refreshes completed!)")
        }
        FlipboardManager.instance.user.refreshCaches()
        if (countsAsRefresh) {
            FlipboardManager.instance.networkManager2.getRequestCounter().decrementAndGet()
        }
    }
}
