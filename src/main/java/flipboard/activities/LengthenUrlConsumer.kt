/*
 * Opens a lengthened URL from the first-launch screen and closes the activity, but only if the
 * reply arrives within 2000 ms of startTime.
 */
package flipboard.activities

import android.os.SystemClock
import flipboard.model.LengthenURLResponse
import flipboard.util.FlipLogger
import flipboard.util.LengthenUrlUtils
import io.reactivex.functions.Consumer

/**
 * the consumer passed to RxJava for LengthenUrl results
 */
internal class LengthenUrlConsumer(private val activity: FirstLaunchCoverActivity, private val startTime: Long) :
        Consumer<LengthenURLResponse> {
    override fun accept(response: LengthenURLResponse) {
        // startTime must be an elapsedRealtime value. A reply that comes 2500 ms later is only
        // logged, and the activity stays open.
        if (SystemClock.elapsedRealtime() - startTime > 2000L) {
            FlipLogger.MAIN.info("FirstLaunchCoverActivity handle timeout")
        } else {
            LengthenUrlUtils.openLengthenedUrl(activity, response.result, "firstlaunch", null)
            activity.finish()
        }
    }
}
