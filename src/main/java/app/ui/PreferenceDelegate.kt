package app.ui

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Reads and writes a property in shared preferences under [key], or under the property's name
 * when no key is given; an absent value reads as [defaultValue]. Writes are applied
 * asynchronously.
 */
class PreferenceDelegate<T>(
        private val prefs: SharedPreferences,
        private val key: String?,
        private val defaultValue: T,
        private val getter: SharedPreferences.(String, T) -> T,
        private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) : PreferenceProperty<T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = prefs.getter(key ?: property.name, defaultValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.edit().setter(key ?: property.name, value).apply()
    }
}
