/*
 * Reports an uncaught exception and resets the crash state, each step guarded so that its own
 * failure is only printed. It then always hands the original exception on to
 * FlipLogger.defaultExceptionHandler.
 */
package flipboard.util

internal object CrashReportingHandler : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            CrashReporter.reportCrash(thread, throwable)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        try {
            HappyUserTracker.resetCrashState()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        FlipLogger.defaultExceptionHandler.uncaughtException(thread, throwable)
    }
}
