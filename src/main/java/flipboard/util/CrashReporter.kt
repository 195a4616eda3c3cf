package flipboard.util

import com.crashlytics.android.Crashlytics

object CrashReporter {
    @JvmStatic
    @JvmOverloads
    fun reportCrash(throwable: Throwable, extraInfo: String? = null) {
        // This is set before the exception is logged, so the report carries it.
        Crashlytics.setString("extraInfo", extraInfo)
        Crashlytics.logException(throwable)
    }

    /**
     * An uncaught exception; the thread's name goes along as the extra info.
     */
    @JvmStatic
    fun reportCrash(thread: Thread, throwable: Throwable) {
        reportCrash(throwable, "thread: " + thread.name)
        app.usage.AppUsageManager.reportCrash(thread, throwable)
    }

    /** The same as [reportCrash] without extra info. */
    @JvmStatic
    fun reportWithDefault(throwable: Throwable) = reportCrash(throwable)

    /** The same as [reportCrash] without extra info. */
    @JvmStatic
    fun report(throwable: Throwable) = reportCrash(throwable)
}

/**
 * The same as [CrashReporter.reportCrash].
 */
fun reportCrash(throwable: Throwable, extraInfo: String? = null) = CrashReporter.reportCrash(throwable, extraInfo)

/**
 * Sends a caught problem to the crash reports.
 */
fun logToServer(throwable: Throwable) = CrashReporter.reportCrash(throwable)
