package flipboard.activities

import android.app.Activity
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import flipboard.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The own profile shows the user and the follower count, which lists the followers page by page. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Rita's own profile, opened as the app's profile entry opens it. */
    private fun openOwnProfile(): Activity {
        Social.signIn("rita", "reader123")
        Social.onWifi()
        IntentFactory.openProfile(app, "test")
        return AppDriver.start(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun ownProfileListsTheFollowersAndARowOpensThatProfile() {
        val profile = openOwnProfile()
        // stubs/data/social.json: Sam, Noor and Lee follow Rita.
        assertTrue(AppDriver.waitUntil { AppDriver.texts(profile).containsAll(listOf("Rita Reader", "3 followers")) })
        // The metric bar names its counts: Rita's magazines hold three stories, she liked none, and she has three magazines.
        assertTrue(AppDriver.waitUntil { "3|Articles|0|Likes|3|Magazines" in AppDriver.texts(profile).joinToString("|") })

        Social.tap(profile.window.decorView, "3 followers")
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppDriver.waitUntil { AppDriver.texts(sheet).containsAll(listOf("Sam Walker", "Noor Haddad", "Lee Park")) })
        assertEquals(2, StandIn.server.requests.count { "/v1/social/followers" in it })

        Social.tap(sheet, "Noor Haddad")
        val noor = AppDriver.start(shadowOf(profile).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Noor Haddad" in AppDriver.texts(noor) })
    }

    /** The Articles count of the own profile opens the stories the user flipped into their magazines. */
    @Test
    fun theArticlesCountOpensTheStoriesTheUserFlipped() {
        val profile = openOwnProfile()
        assertTrue(AppDriver.waitUntil { "Articles" in AppDriver.texts(profile) })

        Social.tap(profile.window.decorView, "Articles")

        val stories = AppDriver.follow(profile)
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" in AppDriver.texts(stories) })
    }
}
