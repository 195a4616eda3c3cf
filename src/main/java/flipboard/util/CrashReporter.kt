package flipboard.util

import com.crashlytics.android.Crashlytics

object CrashReporter {
    @JvmStatic
    fun reportCrash(throwable: Throwable, extraInfo: String? = null) {
        // This is set before the exception is logged, so the report carries it.
        Crashlytics.setString("extraInfo", extraInfo)
        Crashlytics.logException(throwable)
    }
}
