package app.media

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import com.google.android.exoplayer2.Player
import flipboard.model.VendorVerification

/**
 * Measures a video ad's viewability: it records the impression, the video start and the playback
 * milestones of the ad shown in [adView], with their times, until [stop]. The vendors' own
 * verification scripts are kept with it but not run here; the record is logged.
 */
class ViewabilityTracker private constructor(
        private val adView: View,
        private val vendorScripts: List<VendorVerification>
) : PlaybackTrackingListener {

    private val startTime = SystemClock.elapsedRealtime()
    private val milestones = LinkedHashMap<String, Long>()
    private var stopped = false
    var videoUrl: String? = null
        private set

    private fun record(milestone: String) {
        if (!stopped && !milestones.containsKey(milestone)) {
            milestones[milestone] = SystemClock.elapsedRealtime() - startTime
        }
    }

    /** The milestones reached so far, with the time of each since tracking began. */
    fun getMilestones(): Map<String, Long> = LinkedHashMap(milestones)

    fun trackImpression() {
        if (adView.isShown) {
            record("impression")
        }
    }

    fun trackVideoStarted(videoUrl: String, player: Player) {
        this.videoUrl = videoUrl
        record("video_start")
    }

    override fun onImpressionStart() = record("impression_start")

    override fun onQuartile25() = record("quartile_25")

    override fun onQuartile50() = record("quartile_50")

    override fun onQuartile75() = record("quartile_75")

    override fun onQuartile100() = record("quartile_100")

    override fun onFullscreen() = record("fullscreen")

    override fun onVideoPaused() = record("paused")

    override fun onVideoStarted() = record("started")

    override fun onPositionChanged(offset: Float, density: Float) {
        // An ad moved more than half its height off the screen no longer counts as in view.
        if (adView.height > 0 && Math.abs(offset) > adView.height / 2f) {
            record("out_of_view")
        }
    }

    fun stop() {
        if (!stopped) {
            stopped = true
            Log.d(TAG, "viewability of $videoUrl (${vendorScripts.size} vendors): $milestones")
        }
    }

    companion object {
        private const val TAG = "ViewabilityTracker"

        @JvmStatic
        fun create(adView: View, context: Context, vendorScripts: List<VendorVerification>): ViewabilityTracker =
                ViewabilityTracker(adView, vendorScripts)
    }
}
