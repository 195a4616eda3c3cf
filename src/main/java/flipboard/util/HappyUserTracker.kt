/*
 * Decides whether to show a happy-user prompt, using three values kept in shared preferences: a
 * last-crash timestamp, a count of detail views since that crash, and a set of recent app-launch
 * timestamps. resetCrashState restarts the crash clock and clears the counter, and
 * incrementDetailViews adds one to it. recordAppLaunch maintains the launch set, and
 * shouldShowHappyPrompt checks all three against thresholds from ConfigStore.config. A separate
 * pending flag is set and consumed under the object's lock.
 */
package flipboard.util

import android.annotation.SuppressLint
import app.ui.getStringSet
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.globalSharedPrefs2

object HappyUserTracker {

    private const val PREFS_KEY_LAST_CRASH = "happy_user_key_last_crash"
    private const val PREFS_KEY_DETAIL_VIEWS = "happy_user_key_detail_views_since_last_crash"

    private var pending = false
    @JvmStatic @Synchronized fun setPending(value: Boolean) {
        pending = value
    }
    /**
     * A true set by setPending is read and cleared in one synchronized step, so only one caller
     * sees it.
     */
    @JvmStatic @Synchronized fun consumePending(): Boolean {
        val wasPending = pending
        pending = false
        return wasPending
    }

    @JvmStatic
    fun shouldShowHappyPrompt(): Boolean {
        val prefs = FlipboardManager.instance.sharedPreferences
        val config = ConfigStore.config
        var lastCrash = prefs.getLong(PREFS_KEY_LAST_CRASH, 0)
        // With no stored crash time, the current time is stored, so a fresh install must first
        // wait the full threshold.
        if (lastCrash == 0L) {
            lastCrash = System.currentTimeMillis()
            FlipboardManager.instance.sharedPreferences.edit().putLong(PREFS_KEY_LAST_CRASH, lastCrash).apply()
        }
        // Example: with a 7-day minimum, the last crash must be at least 7 * 86,400,000 =
        // 604,800,000 ms ago.
        return (System.currentTimeMillis() - lastCrash >= config.happyUserMinimumDaysSinceLastCrash * (24 * 60 * 60 * 1000L) &&
                prefs.getInt(PREFS_KEY_DETAIL_VIEWS, 0) >= config.happyUserMinimumDetailViewsSinceLastCrash &&
                (!config.happyUserHasOwnLocale || FlipboardUtils.isEnglishComposeMessage()) &&
                countAppLaunchesLastPeriod() >= config.activeUserMinimumAppUsesLastPeriod)
    }

    @JvmStatic
    fun recordAppLaunch() {
        val launchesSet = globalSharedPrefs2.getStringSet("active_user_key_app_launches")
        val launches = launchesSet ?: emptySet()
        val config = ConfigStore.config
        // Launch times older than activeUserMinimumAppUsesPeriod days are dropped on each launch,
        // before the current time is added.
        val recentLaunches = launches.map { it.toLong() }
                .filter { System.currentTimeMillis() - it < config.activeUserMinimumAppUsesPeriod * (24 * 60 * 60 * 1000L) }
                .map { it.toString() }
                .toMutableSet()
        recentLaunches.add(System.currentTimeMillis().toString())
        FlipboardManager.instance.sharedPreferences.edit().putStringSet("active_user_key_app_launches", recentLaunches).apply()
    }

    @JvmStatic
    @SuppressLint("CommitPrefEdits")
    fun resetCrashState() {
        // Uses commit, so the new crash time and the cleared counter are written before this
        // returns.
        FlipboardManager.instance.sharedPreferences.edit().putLong(PREFS_KEY_LAST_CRASH, System.currentTimeMillis()).remove(PREFS_KEY_DETAIL_VIEWS).commit()
    }

    @JvmStatic
    fun incrementDetailViews() {
        FlipboardManager.instance.sharedPreferences.edit().putInt(PREFS_KEY_DETAIL_VIEWS, FlipboardManager.instance.sharedPreferences.getInt(PREFS_KEY_DETAIL_VIEWS, 0) + 1).apply()
    }

    private fun countAppLaunchesLastPeriod(): Int {
        val launchesSet = globalSharedPrefs2.getStringSet("active_user_key_app_launches")
        return launchesSet?.size ?: 0
    }
}
