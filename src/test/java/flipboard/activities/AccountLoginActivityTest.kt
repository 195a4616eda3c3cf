package flipboard.activities

import android.app.Activity
import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.IconButton
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signing in and creating an account with email and password. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginActivityTest {

    /** The topic picker of a new user, and the login screen its sign-in button opens. */
    private fun openLogin(): Pair<Activity, Activity> {
        val picker = AppDriver.start(AppDriver.launcherIntent())
        picker.findViewById<View>(R.id.topic_picker_login_button).performClick()
        val login = AppDriver.follow(picker)
        assertEquals(AccountLoginActivity::class.java, login.javaClass)
        login.findViewById<View>(R.id.account_login_email_button).performClick()
        // The email page opens once the device's credential store has answered (it has nothing).
        assertTrue(AppDriver.waitUntil { login.findViewById<android.widget.ViewFlipper>(R.id.account_login_viewflipper).displayedChild == 1 })
        return picker to login
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        // Idle runs queued main-thread work, so text watchers and the checks they start have run
        // before the test goes on.
        AppDriver.idle()
    }

    /**
     * The button is looked up fresh on each call, because its label changes between steps, as the
     * Sign in and Create account checks show.
     */
    private fun next(login: Activity) = login.findViewById<IconButton>(R.id.account_login_email_next_button)

    private fun passwordShown(login: Activity) = AppDriver.waitUntil { login.findViewById<View>(R.id.account_login_password).visibility == View.VISIBLE }

    @Test
    fun knownEmailSignsInAndOpensHome() {
        val (picker, login) = openLogin()
        type(login, R.id.account_login_username_or_email, "rita@example.com")
        next(login).performClick()

        assertTrue(passwordShown(login))
        assertEquals("Sign in", next(login).text)
        type(login, R.id.account_login_password, "reader123")
        next(login).performClick()
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.uid == "1001" })
        // Settle is called on each retry, so pending work can finish until the login screen
        // finishes itself. If it never does, the message gives the page and the result code.
        val finished = AppDriver.waitUntil { AccountDriver.settle(100); login.isFinishing }
        assertTrue("page ${login.findViewById<android.widget.ViewFlipper>(R.id.account_login_viewflipper).displayedChild}, result ${shadowOf(login).resultCode}", finished)

        // The login's result is handed back to the picker, which must then open the home carousel.
        assertEquals(HomeCarouselActivity::class.java, AccountDriver.returnResult(picker as FlipboardActivity, login).javaClass)
        assertTrue(shadowOf(login).resultIntent.getBooleanExtra("logged_into_existing_account", false))
    }

    @Test
    fun usernameLeadsToThePasswordStep() {
        val (_, login) = openLogin()
        type(login, R.id.account_login_username_or_email, "rita")
        next(login).performClick()

        assertTrue(passwordShown(login))
        // The server's recorded requests show that the username went to checkUsername with
        // username=rita.
        assertTrue(StandIn.server.requests.any { it.contains("/v1/users/checkUsername?") && it.contains("username=rita") })
    }

    @Test
    fun wrongPasswordShowsErrorWithHelp() {
        val (_, login) = openLogin()
        type(login, R.id.account_login_username_or_email, "rita@example.com")
        next(login).performClick()
        passwordShown(login)
        type(login, R.id.account_login_password, "not-her-password")
        next(login).performClick()

        assertTrue(AccountDriver.dialogShows("Could not sign in", "The username or password is not correct.", "Help"))
        // The failed sign-in leaves the user anonymous and the login screen open.
        assertTrue(FlipboardManager.instance.user.isAnonymous)
        assertFalse(login.isFinishing)
    }

    @Test
    fun newEmailCreatesAccountWithDetails() {
        val (picker, login) = openLogin()
        type(login, R.id.account_login_username_or_email, "lee@example.com")
        next(login).performClick()
        assertTrue(passwordShown(login))
        assertEquals("Create account", next(login).text)

        // A short password is refused on the field and by the server.
        type(login, R.id.account_login_password, "abc")
        // The length error may sit on the field or show as a separate text, so either place is
        // accepted.
        assertEquals("At least 6 characters", login.findViewById<EditText>(R.id.account_login_password).error?.toString()
                ?: AppDriver.texts(login).firstOrNull { it == "At least 6 characters" })
        type(login, R.id.account_login_password, "secret99")
        next(login).performClick()

        // The details page: a taken username is refused, a free one is taken.
        assertTrue(AppDriver.waitUntil { login.findViewById<View>(R.id.account_login_full_name).isShown })
        // The pref_pending_account_details flag must already be true once the details page shows.
        assertTrue(FlipboardManager.instance.sharedPreferences.getBoolean("pref_pending_account_details", false))
        type(login, R.id.account_login_full_name, "Lee Park")
        type(login, R.id.account_login_username, "sam")
        // Settle lets the availability check for sam answer; its message may show as a text or as
        // the field's helper text.
        AccountDriver.settle()
        assertTrue(AppDriver.waitUntil { "This username is taken" in AppDriver.texts(login) + listOfNotNull(helper(login)) })
        type(login, R.id.account_login_username, "leepark")
        login.findViewById<View>(R.id.account_login_details_next_button).performClick()

        // The server's user list shows that the account got the free username; the null checks
        // skip users without one.
        assertTrue(AppDriver.waitUntil { StandIn.server.users.any { it.get("username")?.takeIf { u -> !u.isJsonNull }?.asString == "leepark" } })
        val created = StandIn.server.users.first { it.get("email").asString == "lee@example.com" }
        assertEquals("Lee Park", created.get("realName").asString)
        assertEquals(created.get("userid").asString, FlipboardManager.instance.user.uid)
        assertTrue(AppDriver.waitUntil { AccountDriver.settle(100); login.isFinishing })
        AccountDriver.returnResult(picker as FlipboardActivity, login)
        // A new account returns false for logged_into_existing_account; the default of true makes
        // a missing extra fail the check.
        assertFalse(shadowOf(login).resultIntent.getBooleanExtra("logged_into_existing_account", true))
    }

    /**
     * Reads the username field's helper text, where the taken-username message can appear instead
     * of a visible text.
     */
    private fun helper(login: Activity): String? =
            (login.findViewById<View>(R.id.account_login_username) as com.rengwuxian.materialedittext.MaterialEditText).helperText
}
