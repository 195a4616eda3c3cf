/*
 * Covers e-mail confirmation for an account that starts with a pending verification. The cases are
 * the confirmation link, a link naming another address, the verify-email deep link, and the
 * confirm-email alert with its resend action. signInNoor runs first in each test: it signs in,
 * sets hasAcceptedTermsOfUse, and asserts the pending state every check starts from. The server's
 * user records set up a confirmed address, and its request log shows that the mail was resent.
 */
package flipboard.activities

import android.content.Intent
import android.net.Uri
import app.terms.TermsOfUse
import flipboard.service.AlertManager
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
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
import org.robolectric.shadows.ShadowToast

/** Confirming the account's e-mail address. */
@RunWith(RobolectricTestRunner::class)
class ConfirmEmailTest {

    private fun signInNoor() {
        AccountDriver.signIn("noor", "orbit789")
        TermsOfUse.hasAcceptedTermsOfUse = true
        // Every test depends on this account starting unconfirmed.
        assertTrue(FlipboardManager.instance.user.hasPendingVerification)
    }

    /** The link of the confirmation mail opens the app, which thanks the user once. */
    private fun openConfirmationLink(email: String): FlipboardActivity {
        val app = RuntimeEnvironment.getApplication()
        // Uri.encode keeps the address one intact query value. The handler only records a start on
        // the application, which the next line launches.
        FlipboardUrlHandler.handleUrl(app, Uri.parse("flipboard:/?confirmedEmailAddress=" + Uri.encode(email)), "email", null)
        return AppDriver.start(shadowOf(app).nextStartedActivity) as FlipboardActivity
    }

    @Test
    fun confirmationLinkThanksTheUserAndMarksTheAddressConfirmed() {
        signInNoor()
        // The mail's link confirms the address on the server before it opens the app.
        StandIn.server.users.first { it.get("userid").asString == "1003" }.addProperty("confirmedEmail", true)
        val screen = openConfirmationLink("noor@example.com")

        assertTrue(AccountDriver.dialogShows("Email confirmed", "Thanks for confirming noor@example.com."))
        assertFalse(FlipboardManager.instance.user.hasPendingVerification)
        // Cancelling and then recreating the screen checks that the thanks is not shown a second
        // time.
        AccountDriver.dialog()!!.cancel()
        screen.recreate()
        // A missing dialog counts as not showing.
        assertFalse(AccountDriver.dialog()?.isShowing ?: false)
    }

    @Test
    fun confirmationOfAnotherAddressLeavesTheAccountUnconfirmed() {
        signInNoor()
        openConfirmationLink("someone.else@example.com")

        // Only the message is checked here; the thanks appears even though the address is not the
        // account's.
        assertTrue(AccountDriver.dialogShows("Thanks for confirming someone.else@example.com."))
        // The account stays pending because its own address was not confirmed.
        assertTrue(FlipboardManager.instance.user.hasPendingVerification)
    }

    @Test
    fun verifyEmailLinkOpensTheProfileAskingToConfirm() {
        signInNoor()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://showverifyemail"))
                .setClassName(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java.name)
        // The showverifyemail link must land on ProfileActivity.
        assertEquals(ProfileActivity::class.java, AppDriver.start(link).javaClass)

        assertTrue(AccountDriver.dialogShows("Confirm your email", "Confirm your email address noor@example.com to flip, comment and post."))
        AccountDriver.press("Resend email")
        // Resending goes out as a POST to /v1/users/updateEmail, which arrives asynchronously.
        assertTrue(AppDriver.waitUntil { StandIn.server.requests.any { it.startsWith("POST /v1/users/updateEmail") } })
    }

    @Test
    fun unconfirmedUserIsAskedToConfirmAndCanResendTheMail() {
        signInNoor()
        val screen = AppDriver.start(AppDriver.launcherIntent()) as FlipboardActivity
        // The message is built from the address, the action and the section title, as the next
        // assertion spells out.
        AlertManager.showConfirmEmailAlert(screen, "topic/science", "Science", "noor@example.com", "comment", "section")
        assertTrue(AccountDriver.dialogShows("Confirm your email address noor@example.com before you comment, Science."))

        AccountDriver.press("Resend email")
        val sent = AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "We sent a confirmation email to noor@example.com. Open it to confirm your address." }
        // On failure, the message shows the latest toast and every request mentioning Email.
        assertTrue("toast ${ShadowToast.getTextOfLatestToast()}, requests ${StandIn.server.requests.filter { "Email" in it }}", sent)
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/users/updateEmail") })
        // Resending leaves the server record unconfirmed.
        assertEquals(false, StandIn.server.users.first { it.get("userid").asString == "1003" }.get("confirmedEmail").asBoolean)
    }
}
