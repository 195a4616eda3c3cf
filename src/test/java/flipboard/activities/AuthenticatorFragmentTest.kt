/*
 * Drives the web-login authorization screen under Robolectric, reaching it two ways: a scanned
 * code from Settings and an authorize deep link. openAuthenticator registers a fake scanner
 * activity with the shadow package manager, signs in and follows the settings tap. scan clicks the
 * scan button, checks the outgoing SCAN intent and feeds a result back as if the scanner had
 * returned it, so it must run on the activity openAuthenticator returned. Each test reads the
 * outcome from dialog texts and from the server's recorded account state or request log.
 */
package flipboard.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import flipboard.app.R
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Authorizing a web login by scanning its code, from Settings. */
@RunWith(RobolectricTestRunner::class)
class AuthenticatorFragmentTest {

    /** Settings, "Sign in on the web", with a code scanner app on the device. */
    private fun openAuthenticator(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val scanner = ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity")
        // Both the activity and a SCAN intent filter with the default category are registered, so
        // an implicit SCAN intent resolves to this component.
        shadowOf(app.packageManager).addActivityIfNotPresent(scanner)
        shadowOf(app.packageManager).addIntentFilterForActivity(scanner,
                IntentFilter("com.google.zxing.client.android.SCAN").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        AccountDriver.signIn("rita", "reader123")
        // The setting key leads to a GenericFragmentActivity; the assertion pins that, since later
        // findViewById calls look inside this activity.
        val screen = AppDriver.follow(AccountDriver.tapSetting("pref_authorize_web_login"))
        assertEquals(GenericFragmentActivity::class.java, screen.javaClass)
        return screen
    }

    /** Taps "Scan code", and the scanner app returns [contents]. */
    private fun scan(screen: Activity, contents: String) {
        screen.findViewById<View>(R.id.flipboard_authenticator_scan_qr_code).performClick()
        // nextStartedActivityForResult pops the recorded request, and receiveResult needs that
        // same intent to match the pending request code.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.action)
        // The result carries SCAN_RESULT and SCAN_RESULT_FORMAT extras, the pair a zxing scanner
        // returns.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"))
    }

    /**
     * Reads the server's account area and its webLoginTokens array, then returns authorizedBy of
     * the entry whose token matches. The result is null when the area, the array, a matching entry
     * or the field is absent.
     */
    private fun authorizedBy(token: String): String? = (StandIn.server.areaState["account"] as JsonObject?)?.getAsJsonArray("webLoginTokens")
            ?.map { it.asJsonObject }?.firstOrNull { it.get("token").asString == token }?.get("authorizedBy")?.asString

    @Test
    fun scannedSignInCodeAuthorizesTheWebLogin() {
        val screen = openAuthenticator()
        scan(screen, "flipboard://authorize?token=abc123")

        // The authorization completes asynchronously, so the dialog is polled for; the token must
        // then be authorized by user id 1001.
        assertTrue(AppDriver.waitUntil { "You are signed in on the other device." in AccountDriver.dialogTexts() })
        assertEquals("1001", authorizedBy("abc123"))
    }

    @Test
    fun authorizeLinkAuthorizesTheWebLogin() {
        AccountDriver.signIn("rita", "reader123")
        // The link is sent to FlipboardUrlHandler by class name, so this path needs no scanner
        // setup.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://authorize?token=weblogin-77"))
                .setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        assertEquals(GenericFragmentActivity::class.java, AppDriver.start(link).javaClass)

        assertTrue(AppDriver.waitUntil { "You are signed in on the other device." in AccountDriver.dialogTexts() })
        assertEquals("1001", authorizedBy("weblogin-77"))
    }

    @Test
    fun usedOrUnknownTokenFails() {
        val screen = openAuthenticator()
        scan(screen, "flipboard://authorize?token=not-a-token")

        // An unknown or used token still reaches the server, but the failure dialog must show.
        assertTrue(AccountDriver.dialogShows("Sign-in failed", "The code could not be used. Please try again."))
    }

    @Test
    fun otherCodeIsNotASignInCode() {
        val screen = openAuthenticator()
        scan(screen, "https://example.com/menu")

        // A URL that is not a flipboard authorize link is rejected on the device.
        assertTrue(AccountDriver.dialogShows("Unknown code", "This code is not a sign-in code."))
        // No request containing authorizeToken may reach the server.
        assertTrue(StandIn.server.requests.none { it.contains("authorizeToken") })
    }

    @Test
    fun offlineScanShowsTheFailure() {
        val screen = openAuthenticator()
        // Going offline after the screen opens and before the scan ties the failure to the scan
        // handling.
        AccountDriver.goOffline()
        scan(screen, "flipboard://authorize?token=abc123")

        assertTrue(AccountDriver.dialogShows("Sign-in failed", "You are offline. Connect to the internet and try again."))
        // Offline, the scan must not send an authorizeToken request.
        assertTrue(StandIn.server.requests.none { it.contains("authorizeToken") })
    }
}
