package flipboard.util

import android.util.Log
import flipboard.service.AdManager2
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeoutException

/**
 * Logs when a DFP banner request got no answer in time; the error itself goes on downstream.
 */
internal class TimeoutErrorConsumer(private val timeoutSeconds: Long) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        val log = AdManager2.log
        if (error is TimeoutException && log.isEnabled) {
            Log.d(if (log === FlipLogger.MAIN) FlipLogger.tag else FlipLogger.tag + ": " + log.name, "DFP banner request timed out after $timeoutSeconds seconds")
        }
    }
}
