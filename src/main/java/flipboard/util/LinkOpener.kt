package flipboard.util

import android.app.Activity

/**
 * Opens web pages in the app; the same as [IntentFactory.openUrl].
 */
object LinkOpener {
    @JvmStatic
    fun openUrl(activity: Activity, title: String?, url: String?, navFrom: String) = IntentFactory.openUrl(activity, title, url, navFrom)
}
