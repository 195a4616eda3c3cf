package flipboard.util

import android.util.Log
import com.amazon.device.ads.f_2
import com.amazon.device.ads.i_2
import com.amazon.device.ads.m
import e.b.q
import flipboard.service.AdManager2

class AmazonTamListener internal constructor(private val callback: q<Map<*, *>>) : i_2 {

    override fun a(adError: f_2) {
        val log = AdManager2.log
        if (log.isEnabled) {
            // The main logger logs under the bare tag; any other logger adds its name after the
            // tag.
            Log.d(if (log == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Amazon TAM request failed, error: " + adError.b())
        }
        // Failure still delivers a map, an empty one, followed by the same no-argument call as on
        // success.
        callback.a(emptyMap<Any?, Any?>())
        callback.a()
    }

    override fun a(adResponse: m) {
        val customParameters = adResponse.c()
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(if (log == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                    "Amazon TAM request loaded, custom parameters: " + customParameters.entries
                            .joinToString(transform = HeaderEntryFormatter.instance))
        }
        // Custom parameters are passed on unchanged, then the same closing call as on failure.
        callback.a(customParameters)
        callback.a()
    }

}
