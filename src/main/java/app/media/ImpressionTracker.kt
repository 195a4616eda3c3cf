package app.media

import android.os.SystemClock
import android.util.Log

/**
 * Follows an MRAID ad's impression: when it was logged and whether the user interacted with the
 * ad afterwards, until released; the result is logged.
 */
class ImpressionTracker {
    private var impressionAt = 0L
    private var interactions = 0
    private var released = false

    fun onImpressionLogged() {
        if (!released && impressionAt == 0L) {
            impressionAt = SystemClock.elapsedRealtime()
        }
    }

    fun onUserInteraction() {
        if (!released) {
            interactions++
        }
    }

    fun release() {
        if (!released) {
            released = true
            if (impressionAt != 0L) {
                Log.d("ImpressionTracker", "impression lasted ${SystemClock.elapsedRealtime() - impressionAt} ms with $interactions interactions")
            }
        }
    }
}
