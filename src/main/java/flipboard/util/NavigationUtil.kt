package flipboard.util

import android.app.Activity
import android.content.Context
import flipboard.model.Magazine

/**
 * Screens reached from web pages and grids of the app.
 */
object NavigationUtil {

    /**
     * Help, the support screen (AppHolder.openHelp), e.g. from "contact us" on a help page.
     */
    @JvmStatic
    fun navigate(activity: Activity, navFrom: String) {
        AppHolder.openHelp(activity)
    }

    @JvmStatic
    fun openMagazine(context: Context, magazine: Magazine, navFrom: String) = IntentFactory.openSection(context, magazine.remoteid, navFrom)
}
