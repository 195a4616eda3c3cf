/*
 * When run, waits 1000 ms on the main thread, then drops the given keys from the owner's pending
 * id map.
 */
package flipboard.service

import io.reactivex.functions.Action

internal class DelayedAccountRefresh(val owner: ActivityCommentaryCache, private val keysToRemove: List<String>) : Action {

    override fun run() {
        FlipboardManager.instance.postToMainThreadDelayed(1000) {
            val ids = ActivityCommentaryCache.getPendingIds(owner)
            ids.keys.removeAll(this.keysToRemove)
        }
    }
}
