package flipboard.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import flipboard.activities.LaunchActivity
import flipboard.app.R
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager

/**
 * Holds the running application and opens the app-wide help page.
 */
object AppHolder {
    /**
     * Set by the application in onCreate, before any activity starts.
     */
    @JvmStatic
    lateinit var application: Application

    /**
     * Shows the help pages from the config in the in-app web view.
     */
    @JvmStatic
    fun openHelp(activity: Activity) {
        val helpUrl = FlipboardManager.instance.localizeUrl(ConfigStore.config.accountHelpURLString)
        IntentFactory.openUrl(activity, activity.getString(R.string.help_title), helpUrl, "help")
    }

    /** The same as [openHelp]. */
    @JvmStatic
    fun openHelpPage(activity: Activity) = openHelp(activity)

    /**
     * Starts the app again from its root screen in a fresh task, closing every screen of the
     * current one.
     */
    @JvmStatic
    fun restart(context: Context) {
        val intent = LaunchActivity.createIntent(context, "restart")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
