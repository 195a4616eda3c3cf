package app.media

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import flipboard.model.VendorVerification

/**
 * A viewability verification session of an ad view: started while the ad is shown, with the
 * impression recorded once, and ended when the ad goes away. The vendors' verification scripts
 * are kept with it but not run here; the session's times are logged.
 */
class VerificationSession private constructor(
        private val adView: View,
        private val vendorScripts: List<VendorVerification>,
        private val useRestrictedApi: Boolean
) {
    private var startedAt = 0L
    private var impressionAt = 0L
    private var ended = false

    fun start() {
        if (!ended && startedAt == 0L) {
            startedAt = SystemClock.elapsedRealtime()
        }
    }

    /** Records the impression once, while started and the ad view is shown. */
    fun recordImpression() {
        if (!ended && startedAt != 0L && impressionAt == 0L && adView.isShown) {
            impressionAt = SystemClock.elapsedRealtime()
        }
    }

    fun end() {
        if (!ended) {
            ended = true
            if (startedAt != 0L) {
                val shown = SystemClock.elapsedRealtime() - startedAt
                Log.d(TAG, "session of ${vendorScripts.size} vendors ended after $shown ms, impression ${if (impressionAt != 0L) "recorded" else "not recorded"}")
            }
        }
    }

    companion object {
        private const val TAG = "VerificationSession"

        @JvmStatic
        @JvmOverloads
        fun create(adView: View, context: Context, vendorScripts: List<VendorVerification>, useRestrictedApi: Boolean = false): VerificationSession =
                VerificationSession(adView, vendorScripts, useRestrictedApi)
    }
}
