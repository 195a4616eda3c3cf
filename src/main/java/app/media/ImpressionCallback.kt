package app.media

import android.os.SystemClock
import android.util.Log
import android.webkit.WebView
import app.ads.ImpressionListener

/**
 * The impression session of a web view ad: it starts when the ad's impression is logged, and
 * ends when the ad is released ([finish]) or the impression is given up ([cancel]). The times are
 * recorded and logged; no measurement vendor is told.
 */
open class ImpressionCallback(private val webView: WebView?) : ImpressionListener {

    var impressionTime = 0L
        private set
    var cancelled = false
        private set
    var finished = false
        private set

    override fun onImpressionLogged() {
        if (!cancelled && !finished && impressionTime == 0L) {
            impressionTime = SystemClock.elapsedRealtime()
            Log.d(TAG, "impression started for ${webView?.url}")
        }
    }

    fun cancel() {
        if (impressionTime == 0L && !finished) {
            cancelled = true
        }
    }

    fun finish() {
        if (!finished) {
            finished = true
            if (impressionTime != 0L) {
                Log.d(TAG, "impression ended after ${SystemClock.elapsedRealtime() - impressionTime} ms")
            }
        }
    }

    companion object {
        private const val TAG = "ImpressionCallback"
    }
}
