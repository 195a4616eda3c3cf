/*
 * Bridges an Amazon TAM ad callback into an RxJava emitter, so a request ends with one emitted map
 * followed by completion. On failure it logs the error message and emits an empty map. On success
 * it logs the custom targeting parameters and emits them. Logging happens only when the ad logger
 * is enabled, and the tag gets the logger's name appended unless it is the main logger.
 */
package flipboard.util

import android.util.Log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import flipboard.service.AdManager2
import io.reactivex.ObservableEmitter

class AmazonTamListener internal constructor(private val callback: ObservableEmitter<Map<String, Any>>) : DTBAdCallback {

    override fun onFailure(adError: AdError) {
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Amazon TAM request failed, error: " + adError.message)
        }
        // The failure is reported as an empty map rather than an error, so the stream still
        // completes normally.
        callback.onNext(emptyMap())
        callback.onComplete()
    }

    override fun onSuccess(adResponse: DTBAdResponse) {
        val customParameters = adResponse.defaultDisplayAdsRequestCustomParams
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Amazon TAM request loaded, custom parameters: " + customParameters.entries
                            .joinToString(transform = HeaderEntryFormatter))
        }
        callback.onNext(customParameters)
        callback.onComplete()
    }

}
