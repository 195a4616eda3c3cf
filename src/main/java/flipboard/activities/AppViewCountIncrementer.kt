/*
 * Each lifecycle message it receives raises the app_view_count integer in the global shared
 * preferences by one.
 */
package flipboard.activities

import app.ui.ActivityLifecycleTracker
import flipboard.service.SharedPrefsProvider
import io.reactivex.functions.Consumer

/**
 * simple consumer to increment the app_view_count property
 */
internal object AppViewCountIncrementer : Consumer<ActivityLifecycleTracker.Message> {

    override fun accept(ignored: ActivityLifecycleTracker.Message) {
        // A missing key reads as 0, so the first call stores 1.
        val appViewCount = SharedPrefsProvider.GLOBAL_SHARED_PREFS.getInt("app_view_count", 0)
        SharedPrefsProvider.GLOBAL_SHARED_PREFS.edit().putInt("app_view_count", appViewCount + 1).apply()
    }
}
