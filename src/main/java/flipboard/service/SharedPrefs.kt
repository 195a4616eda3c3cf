package flipboard.service

import android.content.SharedPreferences

/**
 * The app-wide preferences ("flipboard_settings").
 */
object SharedPrefs {
    @JvmStatic
    fun get(): SharedPreferences = globalSharedPrefs
}
