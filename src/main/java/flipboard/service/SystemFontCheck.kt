/*
 * Below SDK 21, returns true when the config lists the default locale's language or has no list;
 * otherwise returns false.
 */
package flipboard.service

import android.os.Build
import java.util.Locale

internal object SystemFontCheck : () -> Boolean {

    override operator fun invoke(): Boolean {
        if (Build.VERSION.SDK_INT < 21) {
            return ConfigStore.getConfig().systemFontLanguages?.contains(Locale.getDefault().language)
                    ?: true
        }
        return false
    }
}
