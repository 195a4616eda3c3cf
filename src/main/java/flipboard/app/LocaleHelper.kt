/*
 * Applies a locale override stored in shared preferences under locale_override, a language and
 * country joined by an underscore, so "en_US" becomes Locale("en", "US"). wrapContext serves new
 * contexts by returning one built on the override. updateLocale rewrites an existing context's
 * resources. Both also make the override the JVM default.
 */
package flipboard.app

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import flipboard.service.SharedPrefsProvider
import java.util.Locale

object LocaleHelper {

    @JvmStatic
    fun wrapContext(baseContext: Context, sharedPreferences: SharedPreferences): Context {
        // With no override, the base context comes back unchanged and the default locale is left
        // alone.
        val locale = parseLocaleOverride(sharedPreferences) ?: return baseContext
        Locale.setDefault(locale)

        val res = baseContext.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)

        return baseContext.createConfigurationContext(config)
    }

    /**
     * Applies the stored locale override again to the resources of [context] (after a system
     * configuration change replaced it); nothing happens when no override is stored.
     */
    @JvmStatic
    fun updateLocale(context: Context, sharedPreferences: SharedPreferences) {
        val locale = parseLocaleOverride(sharedPreferences) ?: return
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }

    @JvmStatic
    val locale: String
        get() = SharedPrefsProvider.globalSharedPrefs2.getString("locale_override", null) ?: Locale.getDefault().toString()

    private fun parseLocaleOverride(sharedPreferences: SharedPreferences): Locale? {
        val localeString = sharedPreferences.getString("locale_override", null)
        if (localeString != null) {
            val languageAndLanguage = localeString.split('_')
            return Locale(languageAndLanguage[0], languageAndLanguage[1])
        }
        return null
    }

    @JvmStatic
    val contentGuideLocale: String?
        get() = SharedPrefsProvider.globalSharedPrefs2.getString("content_guide_locale", null)
}
