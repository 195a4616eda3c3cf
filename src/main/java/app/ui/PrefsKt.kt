/*
 * Makes property delegates over SharedPreferences that read through getBoolean or getLong and
 * write through the matching Editor put; unset values give false or -1.
 */
package app.ui

import android.content.SharedPreferences

fun SharedPreferences.booleanPref(
        key: String? = null,
        defaultValue: Boolean = false
) : PreferenceProperty<Boolean> =
    PreferenceDelegate(this, key, defaultValue, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)

fun SharedPreferences.longPref(key: String? = null, defaultValue: Long = -1L) : PreferenceProperty<Long> =
    PreferenceDelegate(this, key, defaultValue, SharedPreferences::getLong, SharedPreferences.Editor::putLong)
