package flipboard.settings

import android.content.Context
import android.content.SharedPreferences
import flipboard.service.FlipboardManager

/**
 * The settings of a linked service are kept in their own preferences file, named after the
 * service's settings class (e.g. "facebook_settings" for [Facebook]).
 */
object Settings {
    @JvmStatic
    fun getPrefsFor(settingsClass: Class<*>): SharedPreferences =
            FlipboardManager.instance.appContext.getSharedPreferences(settingsClass.simpleName.toLowerCase() + "_settings", Context.MODE_PRIVATE)
}
