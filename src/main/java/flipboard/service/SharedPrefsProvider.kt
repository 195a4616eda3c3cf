/*
 * Gives the app two lazily opened private preference files, the settings one and the user one,
 * each opened on first access through FlipboardManager's app context. Every global-settings
 * accessor, top-level or in SharedPrefsProvider, returns the same lazy instance.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences

/**
 * lazy with no mode is synchronized, so the file is opened only once even if threads race to first
 * use.
 */
val globalSharedPrefs: SharedPreferences by lazy(GlobalSharedPrefsFactory)

val globalUserSharedPrefs: SharedPreferences by lazy(GlobalUserSharedPrefsFactory)

fun getGlobalSharedPrefs2(): SharedPreferences = globalSharedPrefs

/**
 * Renamed for the JVM because its default getter name would clash with getGlobalSharedPrefs2
 * above.
 */
@get:JvmName("globalSharedPrefs2Property")
val globalSharedPrefs2: SharedPreferences
    get() = globalSharedPrefs

/** Opens the app-wide preferences file. */
object GlobalSharedPrefsFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
            FlipboardManager.instance.appContext.getSharedPreferences(SharedPrefsProvider.GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE)
}

/** Opens the preferences of what the user typed and picked (recent searches, hints). */
object GlobalUserSharedPrefsFactory : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
            FlipboardManager.instance.appContext.getSharedPreferences(SharedPrefsProvider.GLOBAL_USER_SHARED_PREFS, Context.MODE_PRIVATE)
}

/**
 * The app's preferences files: the app-wide settings ("flipboard_settings") and the user's
 * own entries.
 */
object SharedPrefsProvider {
    const val GLOBAL_SHARED_PREFS = "flipboard_settings"
    const val GLOBAL_USER_SHARED_PREFS = "flipboard_user_settings"

    val globalSharedPrefs2: SharedPreferences
        /**
         * Renamed for the JVM because its default getter name would clash with
         * getGlobalSharedPrefs2 below.
         */
        @JvmName("globalSharedPrefs2Property") get() = globalSharedPrefs

    @JvmStatic
    fun getGlobalSharedPrefs(): SharedPreferences = globalSharedPrefs

    @JvmStatic
    fun getGlobalSharedPrefs2(): SharedPreferences = globalSharedPrefs

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences = globalSharedPrefs

    @JvmStatic
    fun prefs(): SharedPreferences = globalSharedPrefs

    @JvmStatic
    fun getGlobalUserSharedPrefs(): SharedPreferences = globalUserSharedPrefs
}
