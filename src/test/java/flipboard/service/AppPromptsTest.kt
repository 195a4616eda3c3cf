/*
 * With lazy application loading, each test first stages a config.json for the app's start, then
 * creates the app and opens home. The update tests stage version thresholds. They check the forced
 * update dialog, which has no Cancel and opens the store, and the optional one, which has Cancel
 * and does not appear again the same day. The rate-me test zeroes every threshold, completes the
 * first run and opens home twice. It then pages down through the world feed until the rating
 * question appears, and answers yes.
 */
package flipboard.service

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.google.gson.JsonObject
import android.view.KeyEvent
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.section.SectionNavigator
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
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** The update and rate-me prompts that the server's config.json asks for, from when home opens. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppPromptsTest {

    /**
     * The text that both update prompts show, matched whole against the dialog's texts.
     */
    private val message = "A new version of the app is available. Update now to get the latest features and fixes."

    /** The server's config.json names these versions from the app's start on; Rita opens home. */
    private fun openHomeWith(vararg versions: Pair<String, String>): HomeCarouselActivity {
        StandIn.nextStartFiles["config.json"] = JsonObject().apply {
            versions.forEach { (key, value) -> addProperty(key, value) }
            // Zero launches are needed before an update prompt, so the first time home opens can
            // already show it.
            addProperty("minLaunchesToDisplayUpdate", 0)
        }
        // The first access creates the lazily loaded application, so it starts with the staged
        // config.json already in place.
        RuntimeEnvironment.getApplication()
        AccountDriver.signIn("rita", "reader123")
        // Waits until the staged config is loaded before home opens.
        assertTrue(AppDriver.waitUntil { ConfigStore.config.minLaunchesToDisplayUpdate == 0 })
        return AppDriver.start(AppDriver.launcherIntent()) as HomeCarouselActivity
    }

    /** The app store is on the device. */
    private fun storeOnTheDevice() {
        val store = ComponentName("app.store", "app.store.Details")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            addActivityIfNotPresent(store)
            // Adds an activity that handles VIEW intents with the market scheme, so a store link
            // resolves on the device.
            addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        }
    }

    @Test
    fun aHigherMinimumVersionForcesTheUpdate() {
        // A minimum version of 99.0 is expected to be above the app's own version.
        val home = openHomeWith("appMinimumVersion" to "99.0")
        storeOnTheDevice()

        assertTrue(AccountDriver.dialogShows(message, "Update"))
        // The forced update offers no way to decline.
        assertFalse("Cancel" in AccountDriver.dialogTexts())
        AccountDriver.press("Update")

        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The store link carries the app's own package name.
        assertEquals("market://details?id=" + home.packageName, opened.dataString)
    }

    @Test
    fun aNewerLatestVersionIsOfferedOnceADay() {
        val home = openHomeWith("appLatestVersion" to "99.0")

        assertTrue(AccountDriver.dialogShows(message, "Update", "Cancel"))
        AccountDriver.press("Cancel")
        // Cancel starts no activity.
        assertTrue(shadowOf(home).nextStartedActivity == null)

        // Home again the same day: no second prompt.
        fun prompts() = ShadowDialog.getShownDialogs().count { message in AppDriver.texts(it.window!!.decorView) }
        // Counts every dialog ever shown with the message, so a second prompt would raise the
        // count.
        val shown = prompts()
        AppDriver.start(AppDriver.launcherIntent())
        // The condition is never true, so this waits a full second and gives a second prompt time
        // to appear.
        AppDriver.waitUntil(1000) { false }
        assertEquals(shown, prompts())
    }

    /** A reader without an account who keeps coming back is asked, in a feed, to rate the app. */
    @Test
    fun aReturningReaderIsAskedInTheFeedToRateTheApp() {
        StandIn.nextStartFiles["config.json"] = JsonObject().apply {
            addProperty("appRatingURL", "market://details?id=flipboard.app")
            // Sets every time, launch, crash and usage threshold for the rating prompt to zero.
            listOf("minTimeToDisplayRateMe", "minLaunchesToDisplayRateMe", "happyUserMinimumDaysSinceLastCrash",
                    "happyUserMinimumDetailViewsSinceLastCrash", "activeUserMinimumAppUsesLastPeriod").forEach { addProperty(it, 0) }
        }
        val app = RuntimeEnvironment.getApplication()
        FlipboardManager.instance.onFirstRunComplete()
        storeOnTheDevice()
        assertTrue(AppDriver.waitUntil { ConfigStore.config.appRatingURL != null })
        // The first time home opens only marks when the reader began; the next time finds them still here.
        repeat(2) { AppDriver.start(AppDriver.launcherIntent()) }

        SectionNavigator.forSectionId("topic/world").openSection(app, "test")
        val world = AppDriver.start(shadowOf(app).nextStartedActivity)
        val flip = world.findViewById<FlipView>(R.id.section_flip_view)
        val question = app.getString(R.string.rate_me_question)
        assertTrue(AppDriver.waitUntil {
            // Each poll flips one page down and lets pending work run, until the current page
            // shows the rating question.
            flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
            AppDriver.idle()
            question in flip.currentView?.let { AppDriver.texts(it) }.orEmpty()
        })
        AppDriver.viewWithText(flip.currentView!!, app.getString(R.string.rate_me_yes)).performClick()

        // Answering yes opens the configured rating URL.
        assertEquals("market://details?id=flipboard.app", shadowOf(world).nextStartedActivity.dataString)
        // After the answer, the question is gone from the current page.
        assertFalse(question in AppDriver.texts(flip.currentView!!))
    }
}
