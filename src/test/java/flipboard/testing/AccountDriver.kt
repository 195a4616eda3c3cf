package flipboard.testing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.SettingsFragment
import flipboard.app.R
import flipboard.util.IntentFactory
import flipboard.util.LoginManager
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Signs in as a user does, and works the dialogs and settings rows a user taps. */
object AccountDriver {

    /** Signs in through the app's own login code against the stand-in server. */
    fun signIn(user: String, password: String) {
        var result: String? = null
        LoginManager.signInWithPassword(user, password, null, true, object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?) {
                result = "ok"
            }

            override fun onLoginFailure(errorMessage: String?) {
                result = "failed: $errorMessage"
            }
        })
        AppDriver.waitUntil { result != null }
        assertEquals("ok", result)
        // The user then acts on their sections, which come with the server's state after the sign-in.
        AppDriver.waitUntil { lastSync.getLong(flipboard.service.FlipboardManager.instance.user) > 0 }
        // And the fetches that follow it (user info, magazines, a second sync) end.
        AppDriver.quiet()
    }

    private val lastSync = flipboard.service.User::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }

    /** Some time later: the user's last sync is long past, so the app syncs again when it is opened. */
    fun later() = lastSync.setLong(flipboard.service.FlipboardManager.instance.user, 0)

    /** The dialog on screen, once one shows. */
    fun dialog(): Dialog? = if (AppDriver.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) ShadowDialog.getLatestDialog() else null

    fun dialogTexts(): List<String> = dialog()?.let { AppDriver.texts(it.window!!.decorView) } ?: emptyList()

    /** Whether a dialog with all these texts shows (a progress dialog may come first). */
    fun dialogShows(vararg texts: String): Boolean = AppDriver.waitUntil { dialogTexts().containsAll(texts.toList()) }

    /** Taps the button of the dialog on screen that reads [label]. */
    fun press(label: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString().equals(label, true) && v.isShown) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var button = find(dialog()!!.window!!.decorView) ?: throw AssertionError("no button $label in ${dialogTexts()}")
        // A label inside a button: the tap reaches the button.
        while (!button.hasOnClickListeners() && button.parent is View) button = button.parent as View
        button.performClick()
        AppDriver.idle()
    }

    /** Opens settings page 0 and taps the row of [key], as the user does. */
    fun tapSetting(key: String): Activity {
        val context = RuntimeEnvironment.getApplication()
        val settings = AppDriver.start(IntentFactory.createIntent(context, 0, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) as SettingsActivity
        val fragment = settings.fragmentManager.findFragmentById(R.id.settings_content) as SettingsFragment
        fragment.onPreferenceTreeClick(fragment.preferenceScreen, fragment.findPreference(key))
        return settings
    }

    /** The device loses its network, as the system reports it. */
    fun goOffline() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.idle()
    }

    /** Lets animations run (slide-outs, debounced input). */
    fun settle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Hands the result of [child] to [parent], as Android does when the child finishes. */
    fun returnResult(parent: FlipboardActivity, child: Activity): Activity {
        settle()
        val started = shadowOf(parent).nextStartedActivityForResult
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        return AppDriver.follow(parent)
    }
}
