/*
 * Decides on the tablet UI. Stored mode 1 turns it on, mode 2 or higher defers to the is_tablet
 * resource, and other modes turn it off. A TV feature forces it on, and a Chromebook forces it
 * off.
 */
package flipboard.service

import flipboard.app.R.bool as BoolRes
import app.util.getPrefString
import flipboard.activities.SettingsFragment
import kotlin.math.min

internal class IsTabletUiCheck(private val appContext: FlipboardManager) : () -> Boolean {
    override fun invoke(): Boolean {
        val prefs = SharedPrefsProvider.getGlobalSharedPrefs2()
        // min clamps larger values to 2, so a stored 3 also uses the resource check; a non-numeric
        // value throws.
        val appMode1 = min(2, Integer.parseInt(getPrefString(prefs, "pref_app_mode") ?: SettingsFragment.sectionKeyTwo))

        var isTablet = appMode1 == 1
        if (appMode1 == 2) {
            isTablet = appContext.resources.getBoolean(BoolRes.is_tablet)
        }
        // detect tv
        try {
            if (appContext.appContext.packageManager.hasSystemFeature("com.google.android.tv")) {
                isTablet = true
            }
        } catch (ignored: Exception) {
        }

        // Chromebooks are not supported for tablet UI.
        if (appContext.isChromebookDevice) {
            isTablet = false
        }

        return isTablet
    }
}
