/*
 * Drives the login screen under Robolectric through sign-in with another service's account, with a
 * saved credential and with a device account, then checks the signed-in user and what reached
 * StandIn.server. install makes a service look present on the device, openLogin starts the login
 * activity, and signInWith clicks a service's button and hands back the answer that service's
 * screen would give. Each test then waits on FlipboardManager's user, the server's request log or
 * a dialog, because the sign-in finishes on other threads.
 */
package flipboard.activities

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import flipboard.app.R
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signing in with another service's account, and with a saved credential. */
@RunWith(RobolectricTestRunner::class)
class SignInServicesTest {
    /**
     * The application of the running test; install registers fake activities on the shadow of its
     * package manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The device has the app that answers [action] (a service's sign-in screen). */
    private fun install(pkg: String, action: String) {
        // The class name is built from the package, so "com.twitter.android" gives
        // "com.twitter.android.SignInActivity".
        val screen = ComponentName(pkg, "$pkg.SignInActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(screen)
        // The filter lists CATEGORY_DEFAULT because implicit intents started with startActivity or
        // startActivityForResult only resolve to activities whose filter has that category;
        // without it the service would count as absent.
        shadowOf(app.packageManager).addIntentFilterForActivity(screen, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    private fun openLogin(): Activity {
        val login = AppDriver.start(AccountLoginActivity.createIntent(app, false, false, "test").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Confirms the intent opened the login activity itself and not another screen.
        assertEquals(AccountLoginActivity::class.java, login.javaClass)
        return login
    }

    /** Taps the service's button; its sign-in screen answers [resultCode] with [data]. */
    private fun signInWith(login: Activity, button: Int, resultCode: Int, data: Intent?) {
        // performClick still runs the listener of a hidden view, so this check keeps the test from
        // passing for a service the screen does not offer.
        assertEquals(View.VISIBLE, login.findViewById<View>(button).visibility)
        login.findViewById<View>(button).performClick()
        // Takes the intent the click started for a result; it is null when the click started
        // nothing, and then reading request.intent throws.
        val request = shadowOf(login).nextStartedActivityForResult
        // Delivers the code and data to the login activity as the service's screen would on
        // finishing; idle then runs what that posted to the main looper.
        shadowOf(login).receiveResult(request.intent, resultCode, data)
        AppDriver.idle()
    }

    /**
     * Wraps the account in a "googleSignInAccount" bundle; a null idToken gives an account with no
     * token, which the tokenless test relies on.
     */
    private fun googleAccount(idToken: String?) = Intent().putExtra("googleSignInAccount",
            Bundle().apply { putString("email", "rita@example.com"); putString("idToken", idToken) })

    @Test
    fun googleAccountSignsIntoItsLinkedAccount() {
        install("com.google.android.gms", "com.google.android.gms.auth.GOOGLE_SIGN_IN")
        val login = openLogin()
        // With only the Google app installed, the Twitter button stays hidden; the Twitter test
        // installs its app first, and signInWith requires the button to be visible.
        assertEquals(View.GONE, login.findViewById<View>(R.id.account_login_twitter_button).visibility)
        signInWith(login, R.id.account_login_google_button, Activity.RESULT_OK, googleAccount("google-id-rita"))

        // waitUntil returns whether the condition came true before it gave up, so it sits inside
        // assertTrue; uid "1001" is the server account the Google id belongs to.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.uid == "1001" })
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/users/connectWithSsoToken") })
        // Closing the login activity is the last step of a successful sign-in, so settle is
        // repeated inside the condition until it finishes.
        assertTrue(AppDriver.waitUntil { AccountDriver.settle(100); login.isFinishing })
    }

    @Test
    fun samsungAccountWithoutOneOfOursCreatesItThenAsksItsDetails() {
        install("com.osp.app.signin", "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN")
        val login = openLogin()
        // The service's screen answers with its token under "access_token".
        signInWith(login, R.id.account_login_samsung_button, Activity.RESULT_OK, Intent().putExtra("access_token", "samsung-token-lee"))

        // The full-name field appearing marks the details step; it is filled in from the new
        // account.
        assertTrue(AppDriver.waitUntil { login.findViewById<View>(R.id.account_login_full_name).isShown })
        assertEquals("Lee Park", login.findViewById<EditText>(R.id.account_login_full_name).text.toString())
        assertFalse(FlipboardManager.instance.user.isAnonymous)
        // The server gained an account for this email, so the sign-in created one instead of
        // finding it.
        assertTrue(StandIn.server.users.any { it.get("email")?.asString == "lee@example.com" })
    }

    @Test
    fun twitterSignInTheServerRejectsShowsTheError() {
        install("com.twitter.android", "com.twitter.android.action.SINGLE_SIGN_ON")
        val login = openLogin()
        // Its screen answers with "tk" and "ts"; the server refuses to verify this token, so an
        // error dialog shows and the user stays anonymous.
        signInWith(login, R.id.account_login_twitter_button, Activity.RESULT_OK, Intent().putExtra("tk", "stolen-token").putExtra("ts", "s"))

        assertTrue(AccountDriver.dialogShows("Could not sign in", "The twitter sign-in could not be verified."))
        assertTrue(FlipboardManager.instance.user.isAnonymous)
    }

    @Test
    fun cancelledOrTokenlessSignInSendsNothing() {
        install("com.google.android.gms", "com.google.android.gms.auth.GOOGLE_SIGN_IN")
        install("com.osp.app.signin", "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN")
        val login = openLogin()
        signInWith(login, R.id.account_login_samsung_button, Activity.RESULT_CANCELED, null)
        // dialog() can be null when no dialog was ever built, hence the ?: false.
        assertFalse(AccountDriver.dialog()?.isShowing ?: false)

        // A result with no token ends in the generic error, and neither attempt sent a request to
        // an SsoToken endpoint.
        signInWith(login, R.id.account_login_google_button, Activity.RESULT_OK, googleAccount(null))
        assertTrue(AccountDriver.dialogShows("Could not sign in", "Please try again later."))
        assertTrue(StandIn.server.requests.none { "SsoToken" in it })
    }

    @Test
    fun savedCredentialFillsTheEmailStepAndSignsIn() {
        // The credential is saved before the screen opens, so the email step can read it back.
        Credentials.getClient(app).save(Credential.Builder("rita@example.com").setPassword("reader123").setName("Rita Reader").build())
        val login = openLogin()
        login.findViewById<View>(R.id.account_login_email_button).performClick()

        // The password field becoming visible marks the password step; the checkEmail request
        // carries the "@" encoded as %40.
        assertTrue(AppDriver.waitUntil { login.findViewById<View>(R.id.account_login_password).visibility == View.VISIBLE })
        assertEquals("rita@example.com", login.findViewById<EditText>(R.id.account_login_username_or_email).text.toString())
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/users/checkEmail?email=rita%40example.com") })
        // The password step keeps the saved password: "Sign in" signs in with it, typing nothing.
        assertEquals("reader123", login.findViewById<EditText>(R.id.account_login_password).text.toString())
        // On the password step this button submits the saved password.
        login.findViewById<View>(R.id.account_login_email_next_button).performClick()
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.uid == "1001" })
        assertTrue(AppDriver.waitUntil { AccountDriver.settle(100); login.isFinishing })
    }

    @Test
    fun deviceAccountIsOfferedAsTheEmail() {
        // A device account of type "com.google" is what the email step offers.
        shadowOf(AccountManager.get(app)).addAccount(Account("lee@example.com", "com.google"))
        val login = openLogin()
        login.findViewById<View>(R.id.account_login_email_button).performClick()

        assertTrue(AppDriver.waitUntil { login.findViewById<View>(R.id.account_login_password).visibility == View.VISIBLE })
        assertEquals("lee@example.com", login.findViewById<EditText>(R.id.account_login_username_or_email).text.toString())
        // firstOrNull yields null when no text matches, so this checks that the screen shows
        // "Create account" somewhere.
        assertEquals("Create account", AppDriver.texts(login).firstOrNull { it == "Create account" })
    }
}
