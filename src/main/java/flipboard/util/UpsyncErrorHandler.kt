package flipboard.util

import e.b.d.e_2

internal object UpsyncErrorHandler: e_2<Throwable> {
    override fun accept(e: Throwable) {
        // The original error is kept as the cause; nothing is rethrown.
        CrashReporter.reportCrash(RuntimeException("Error upsyncing state before creating an account", e))
    }
}
