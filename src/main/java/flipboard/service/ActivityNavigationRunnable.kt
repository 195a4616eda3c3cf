package flipboard.service

import android.app.Activity

/**
 * The app's main screen was opened for a link: the screen that handled the link goes away, and
 * the navigation is recorded as coming from [navFrom].
 */
internal class ActivityNavigationRunnable(private val activity: Activity, private val navFrom: String?) : Runnable {
    override fun run() {
        FlipboardManager.instance.setNavFrom(navFrom)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
