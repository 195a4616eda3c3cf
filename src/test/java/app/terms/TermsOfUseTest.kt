/*
 * Checks the Terms of Use sheet that a signed-in user sees at launch. Accepting sets
 * TermsOfUse.hasAcceptedTermsOfUse, keeps the home screen open and shows no sheet on the next
 * launch. Cancelling finishes the home screen and leaves the flag false.
 */
package app.terms

import flipboard.gui.board.HomeCarouselActivity
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A signed-in user accepts the Terms of Use sheet on the home screen. */
@RunWith(RobolectricTestRunner::class)
class TermsOfUseTest {

    /** The acceptance is kept by an app-wide object, which outlives one test's app. */
    @Before
    fun notAcceptedYet() {
        TermsOfUse.hasAcceptedTermsOfUse = false
    }

    @Test
    fun signedInUserAcceptsTheTermsOnce() {
        AccountDriver.signIn("rita", "reader123")
        val home = AppDriver.start(AppDriver.launcherIntent())
        assertEquals(HomeCarouselActivity::class.java, home.javaClass)
        assertTrue(AccountDriver.dialogTexts().contains("We updated our terms"))

        AccountDriver.press("Accept and continue")
        assertTrue(TermsOfUse.hasAcceptedTermsOfUse)
        assertFalse(home.isFinishing)

        // Clearing the recorded dialogs first means the null check below only sees dialogs from
        // the second launch.
        ShadowDialog.reset()
        AppDriver.start(AppDriver.launcherIntent())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancellingTheTermsLeavesTheScreen() {
        AccountDriver.signIn("rita", "reader123")
        val home = AppDriver.start(AppDriver.launcherIntent())
        // The dialog is cancelled rather than answered with a button, and idle lets the cancel
        // handling run before the checks.
        AccountDriver.dialog()!!.cancel()
        AppDriver.idle()

        assertTrue(home.isFinishing)
        assertFalse(TermsOfUse.hasAcceptedTermsOfUse)
    }
}
