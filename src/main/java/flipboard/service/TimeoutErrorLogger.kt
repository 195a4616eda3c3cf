/*
 * Error consumer that sends only TimeoutExceptions to the crash reporter and drops every other
 * error.
 */
package flipboard.service

import flipboard.util.CrashReporter
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeoutException

internal object TimeoutErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (throwable is TimeoutException) {
            CrashReporter.reportCrash(throwable)
        }
    }
}
