/*
 * Reports an upsync failure before account creation as a crash, wrapping the original error.
 */
package flipboard.util

import io.reactivex.functions.Consumer

internal object UpsyncErrorHandler: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        CrashReporter.reportCrash(RuntimeException("Error upsyncing state before creating an account", e))
    }
}
