package flipboard.service

import flipboard.util.FlipLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fires tracking URLs (ad impressions, clicks, metrics) and remembers the last API URLs requested,
 * for crash reports.
 */
object UrlTracker {
    private val log = FlipLogger.getLogger("urltracker")
    private const val MAX_RECENT = 20

    private val recent = ArrayList<String>()

    /** The last API URLs requested, oldest first. */
    val recentUrls: List<String>
        get() = synchronized(recent) { ArrayList(recent) }

    fun trackNetworkUrl(url: String) {
        synchronized(recent) {
            if (recent.size >= MAX_RECENT) {
                recent.removeAt(0)
            }
            recent.add(url)
        }
    }

    /** Requests the tracking URL in the background; the answer is not read. */
    fun track(user: Account2?, url: String) {
        val request = Request.Builder().url(url).get().build()
        FlipboardManager.instance.networkManager2.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                log.warn("tracking url failed: %s %s", url, e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}
