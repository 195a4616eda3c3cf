package flipboard.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.helpshift.support.F
import com.helpshift.support.Support
import flipboard.activities.LaunchActivity
import flipboard.app.R
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager

/**
 * Holds the running application, opens help (the support SDK's screen) and the account-help page.
 */
object AppHolder {
    /**
     * Set by the application in onCreate, before any activity starts.
     */
    @JvmStatic
    lateinit var application: Application

    /**
     * Settings' Help: the support SDK's screen, with the user's conversation with support. The SDK
     * reads [getSupportConfig] through [SupportConfigCallable] each time it opens; its backend is the
     * "support_baseurl" setting.
     */
    @JvmStatic
    fun openHelp(activity: Activity) {
        Support.install(FlipboardManager.instance.sharedPreferences.getString("support_baseurl", "https://support.example/")!!, SupportConfigCallable())
        Support.showConversation(activity)
    }

    /**
     * The account-help page from the config in the in-app web view (the help of sign-in failures).
     */
    @JvmStatic
    fun openHelpPage(activity: Activity) {
        val helpUrl = FlipboardManager.instance.localizeUrl(ConfigStore.config.accountHelpURLString)
        IntentFactory.openUrl(activity, activity.getString(R.string.help_title), helpUrl, "help")
    }

    /** What the support SDK is told about the user: the user's id and account name. */
    @JvmStatic
    fun getSupportConfig(): F {
        val user = FlipboardManager.instance.user
        return F(user.uid, user.getUsername("flipboard"))
    }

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
