/*
 * Sends stream errors to CrashReporter only when they are TimeoutExceptions; all other errors are
 * ignored here and not rethrown.
 */
package flipboard.service

import flipboard.util.CrashReporter
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeoutException

internal object TimeoutErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is TimeoutException) {
            CrashReporter.reportCrash(throwable)
        }
    }
}
