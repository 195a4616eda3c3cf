package flipboard.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.EditText
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signing in to a content service from a sign-in link. */
@RunWith(RobolectricTestRunner::class)
class ServiceLoginActivityTest {
    /**
     * Read once when the test instance is built; JUnit builds a new instance for each test, so it
     * is always the running test's application.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the link as Android delivers it, and follows the screen the app opens for it. */
    private fun openLink(uri: String): Activity {
        // Naming the handler class directly delivers the link to the app's URL handler, with no
        // intent resolution in between.
        val handler = AppDriver.show(AppDriver.controllerFor(Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClassName(app, FlipboardUrlHandler::class.java.name)))
        AppDriver.idle()
        // The next screen may be recorded on the handler's shadow or on the application's, so both
        // are asked, the handler's first.
        val login = AppDriver.show(AppDriver.controllerFor(shadowOf(handler).nextStartedActivity ?: shadowOf(app).nextStartedActivity))
        assertEquals(ServiceLoginActivity::class.java, login.javaClass)
        return login
    }

    /** The device has the Twitter app, whose single sign-on screen the sign-in opens. */
    private fun installTwitter() {
        // Only registered with the package manager, so the login screen finds an activity for the
        // sign-on action, but no such activity runs.
        val screen = ComponentName("com.twitter.android", "com.twitter.android.SingleSignOnActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(screen)
        shadowOf(app.packageManager).addIntentFilterForActivity(screen,
                IntentFilter("com.twitter.android.action.SINGLE_SIGN_ON").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The service's sign-on screen answers with [resultCode] and [data]. */
    private fun Activity.answerSignOn(resultCode: Int, data: Intent?) {
        // receiveResult must get the exact intent the login screen started for a result; reading
        // it consumes it, so each sign-on is answered once.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, resultCode, data)
        AppDriver.idle()
    }

    /**
     * A user with no linkedServices array yields an empty list, not null.
     */
    private fun linkedServices() = StandIn.server.userById("1001")!!.getAsJsonArray("linkedServices")
            ?.map { it.asJsonObject.get("service").asString }.orEmpty()

    @Test
    fun twitterSignOnLinksTheServiceAndOpensItsSection() {
        AccountDriver.signIn("rita", "reader123")
        installTwitter()
        val login = openLink("flipboard://showsignin?service=twitter")

        // A successful answer; the server is then expected to link the account whose userId is
        // tw-501.
        login.answerSignOn(Activity.RESULT_OK, Intent().putExtra("tk", "twitter-service-rita").putExtra("ts", "secret"))

        assertTrue(AppDriver.waitUntil { login.isFinishing })
        assertTrue("twitter" in linkedServices())
        assertEquals("tw-501", FlipboardManager.instance.accountManager.getAccountForService("twitter")!!.userId)
        val section = shadowOf(login).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, section.component!!.className)
        // The extra's key is not fixed here, so any extra whose value is the section id passes;
        // the extras are printed on failure.
        assertTrue(section.extras.toString(), section.extras!!.keySet().any { section.extras!!.get(it) == "twitter/user%2Ftw-501" })
        // The section shows the account's own posts.
        val feed = AppDriver.show(AppDriver.controllerFor(section))
        assertTrue(AppDriver.waitUntil { AppDriver.texts(feed).any { "Booked a sleeper cabin for the coast" in it } })
    }

    @Test
    fun cancelledSignOnClosesWithAToast() {
        AccountDriver.signIn("rita", "reader123")
        installTwitter()
        val login = openLink("flipboard://showsignin?service=twitter")

        // A cancelled sign-on carries no data at all.
        login.answerSignOn(Activity.RESULT_CANCELED, null)

        assertEquals("Sign in aborted", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        assertFalse("twitter" in linkedServices())
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheLoginError() {
        AccountDriver.signIn("rita", "reader123")
        // Without the Twitter app installed, the screen falls back to its username and password
        // form.
        val login = openLink("flipboard://showsignin?service=twitter")
        login.findViewById<EditText>(R.id.service_login_username).setText("rita_reads")
        login.findViewById<EditText>(R.id.service_login_password).setText("wrong")

        login.findViewById<android.view.View>(R.id.service_login_button).performClick()

        assertTrue(AccountDriver.dialogShows("Could not sign in", "The sign-in was not accepted. Check your details and try again."))
        assertFalse("twitter" in linkedServices())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun theRightPasswordLinksTheServiceWithoutOpeningItWhenAsked() {
        AccountDriver.signIn("rita", "reader123")
        // viewSectionAfterSuccess set to false asks the screen not to open the service's section
        // after linking.
        val login = AppDriver.start(Intent(app, ServiceLoginActivity::class.java).putExtra("service", "twitter").putExtra("viewSectionAfterSuccess", false))
        login.findViewById<EditText>(R.id.service_login_username).setText("rita_reads")
        login.findViewById<EditText>(R.id.service_login_password).setText("tweets123")

        login.findViewById<android.view.View>(R.id.service_login_button).performClick()

        assertTrue(AppDriver.waitUntil { login.isFinishing })
        assertTrue("twitter" in linkedServices())
        // No recorded request may carry the password as plain text.
        assertTrue(StandIn.server.requests.none { "tweets123" in it })
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
