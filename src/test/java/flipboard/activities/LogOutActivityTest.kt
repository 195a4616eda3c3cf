/*
 * Tests sign-out in two ways. The full path signs Rita in, opens the Settings sign-out entry and
 * confirms its dialog, then checks the anonymous user and the restart to the topic picker. The
 * second test opens LogOutActivity directly and checks the result code for each button. Both drive
 * dialog buttons by their text through AccountDriver.press.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signing out. */
@RunWith(RobolectricTestRunner::class)
class LogOutActivityTest {

    @Test
    fun signOutFromSettingsRestartsTheAppAnonymous() {
        AccountDriver.signIn("rita", "reader123")
        val settings = AccountDriver.tapSetting("pref_sign_out")
        // The dialog's texts are read before any button is pressed, while the confirmation is
        // showing.
        assertTrue(AccountDriver.dialogTexts().contains("You will need to sign in again to see your content."))

        AccountDriver.press("Sign out")
        // After "Sign out" and before "Restart now", the user is already anonymous and has no
        // flipboard account.
        assertTrue(FlipboardManager.instance.user.isAnonymous)
        assertNull(FlipboardManager.instance.user.getAccount("flipboard"))
        AccountDriver.press("Restart now")

        // Rita signed in without going through the first launch, so the anonymous restart starts it.
        val landed = AppDriver.follow(settings)
        assertEquals(TopicPickerActivity::class.java, landed.javaClass)
        assertTrue(FlipboardManager.instance.user.isAnonymous)
    }

    @Test
    fun confirmationReportsWhetherTheUserChoseToSignOut() {
        // One intent serves both runs; each show builds a new activity from it.
        val intent = Intent(RuntimeEnvironment.getApplication(), LogOutActivity::class.java)
        val confirmed = AppDriver.show(AppDriver.controllerFor(intent))
        AccountDriver.press("Sign out")
        // "Sign out" sets RESULT_OK and finishes; "Cancel" below sets RESULT_CANCELED and finishes
        // too.
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).resultCode)
        assertTrue(confirmed.isFinishing)

        val cancelled = AppDriver.show(AppDriver.controllerFor(intent))
        AccountDriver.press("Cancel")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertTrue(cancelled.isFinishing)
    }
}
