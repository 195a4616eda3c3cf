package flipboard.service

import android.content.SharedPreferences

/**
 * Built by the factory on first access. That same instance is returned after that.
 */
val globalSharedPrefs: SharedPreferences by lazy(GlobalSharedPrefsFactory)

val globalUserSharedPrefs: SharedPreferences by lazy(GlobalUserSharedPrefsFactory)
