/*
 * Drives the Facebook branch of a service sign-in deep link. The URL handler opens
 * ServiceLoginActivity, whose facebook_auth fragment asks Facebook's activity for the read
 * permissions. The tests then report Facebook's result to the fragment directly. Before each test
 * the SDK is initialized with an app id, and afterwards its private sdkInitialized flag is reset
 * by reflection. Outcomes are read from the app's user, the login activity's result and started
 * activities, the error dialog and the server's linked services.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Facebook sign-in of a service sign-in link adds the Facebook account. */
@RunWith(RobolectricTestRunner::class)
class FacebookSignInTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same set is granted in the token and in the login result.
     */
    private val permissions = setOf("public_profile", "email", "user_friends")

    /** The app as set up with a Facebook app id: the Facebook SDK is initialized. */
    @Before
    fun setUpFacebook() {
        // This id matches the application id built into the test access token.
        FacebookSdk.setApplicationId("4242")
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.sdkInitialize(app)
    }

    /** The SDK keeps its state in static fields; later tests run without Facebook set up. */
    @After
    fun forgetFacebook() {
        // The field is static, so the null receiver sets it on the class; isAccessible is needed
        // because it is private.
        FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, false)
    }

    /** Opens the Facebook sign-in link; Facebook's sign-in screen is asked for the read permissions. */
    private fun openFacebookSignIn(): Pair<Activity, FacebookAuthFragment> {
        // The handler activity is created and shown; idle lets it start the login screen.
        val handler = AppDriver.show(AppDriver.controllerFor(Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://showsignin?service=facebook"))
                .setClassName(app, FlipboardUrlHandler::class.java.name)))
        AppDriver.idle()
        // The start may be recorded on the handler or on the application.
        val login = AppDriver.show(AppDriver.controllerFor(shadowOf(handler).nextStartedActivity ?: shadowOf(app).nextStartedActivity))
        assertEquals(ServiceLoginActivity::class.java, login.javaClass)
        AppDriver.idle()
        val fragment = (login as FragmentActivity).supportFragmentManager.findFragmentByTag("facebook_auth") as FacebookAuthFragment
        // peek leaves the request queued, so the cancel test can still pop it with
        // nextStartedActivityForResult.
        val facebookScreen = shadowOf(login).peekNextStartedActivityForResult()
        assertEquals(FacebookActivity::class.java.name, facebookScreen.intent.component!!.className)
        return login to fragment
    }

    /** Facebook's SDK reports the sign-in with the token and the permissions granted. */
    private fun FacebookAuthFragment.signedInToFacebook(token: String) = onSuccess(LoginResult(
            AccessToken(token, "4242", "sam.walker", permissions, emptySet(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null),
            permissions, emptySet()))

    @Test
    fun facebookSignInSignsInItsAccountAndOpensItsSection() {
        val (login, fragment) = openFacebookSignIn()

        // onSuccess is called directly, as if Facebook's screen had returned this token.
        fragment.signedInToFacebook("facebook-token-sam")

        // Signing in finishes the login screen asynchronously.
        assertTrue(AppDriver.waitUntil { login.isFinishing })
        // The token signs in account 1002.
        assertEquals("1002", FlipboardManager.instance.user.uid)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val facebook = FlipboardManager.instance.user.getAccount("facebook")
        assertNotNull(facebook)
        // The server's record for that account must list facebook among its linked services.
        assertTrue(StandIn.server.userById("1002")!!.getAsJsonArray("linkedServices").any { it.asJsonObject.get("service").asString == "facebook" })
        val section = shadowOf(login).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, section.component!!.className)
        // Any extra may hold the Facebook profile section id; the extra's key is not checked.
        assertTrue(section.extras!!.keySet().any { section.extras!!.get(it) == facebook.profileSectionRemoteId })
    }

    @Test
    fun aTokenTheServerRefusesShowsTheLoginError() {
        val (login, fragment) = openFacebookSignIn()

        fragment.signedInToFacebook("facebook-token-unknown")

        assertTrue(AccountDriver.dialogShows("Could not sign in", "The facebook sign-in could not be verified."))
        // The refused token must neither switch to that account nor finish the screen with
        // RESULT_OK.
        assertFalse(FlipboardManager.instance.user.uid == "1002")
        assertFalse(login.isFinishing && shadowOf(login).resultCode == Activity.RESULT_OK)
    }

    @Test
    fun cancellingFacebookSignInClosesTheScreen() {
        val (login, _) = openFacebookSignIn()

        // A cancelled result answers the pending Facebook request, matched by its intent.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        AppDriver.idle()

        assertTrue(login.isFinishing)
        // No Facebook account is added after cancelling.
        assertFalse(FlipboardManager.instance.user.getAccount("facebook") != null)
    }
}
