/*
 * Checks which first screen the launcher intent opens for different users and devices. An
 * anonymous first start opens the topic picker. A signed-in user reaches the home carousel on a
 * phone and the tablet table of contents under tablet qualifiers, and still does so after a
 * simulated process restart. Sign-in goes through AccountDriver, but the wrong-password test calls
 * LoginManager directly and waits for its callback. The last tests cover phone orientation locking
 * and a launch that is not the task root.
 */
package flipboard.activities

import android.content.pm.ActivityInfo
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import flipboard.app.CoreInitializer
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.util.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app started from its launcher routes to its first screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    /** Signs in through the app's own login code against the stand-in server. */
    private fun signIn(user: String, password: String) = AccountDriver.signIn(user, password)

    @Test
    fun firstStartLandsOnTopicPicker() {
        val screen = AppDriver.start(AppDriver.launcherIntent())

        assertEquals(TopicPickerActivity::class.java, screen.javaClass)
        val list = screen.findViewById<RecyclerView>(R.id.topic_picker_list)
        // The topic rows appear only after loading, hence the wait on the list; the SCIENCE check
        // then reads the whole screen.
        assertTrue(AppDriver.waitUntil { "#TECHNOLOGY" in AppDriver.texts(list) })
        assertTrue(AppDriver.texts(screen).contains("#SCIENCE"))
    }

    @Test
    fun signedInStartShowsFavoritesAndFirstFeed() {
        // Signs in with an email address here, while the other tests sign in with the plain name
        // "rita".
        signIn("rita@example.com", "reader123")

        val screen = AppDriver.start(AppDriver.launcherIntent())

        assertEquals(HomeCarouselActivity::class.java, screen.javaClass)
        // Rita follows technology, science and sports on the stand-in server (stubs/data/users.json).
        val technologyTitles = listOf("Battery makers race to double phone life", "A quieter keyboard for open offices",
                "Why old laptops still sell", "Open-source tools reach the classroom", "The small screen that folds twice")
        assertTrue(AppDriver.waitUntil {
            // Any one of the titles is enough, since the test does not fix which technology
            // stories are shown first.
            AppDriver.texts(screen).let { texts -> "Technology" in texts && "Science" in texts && technologyTitles.any { it in texts } }
        })
    }

    @Test
    fun signedInUserStaysSignedInAfterANewStart() {
        signIn("rita", "reader123")
        // The app starts again, as a new process: the user and her accounts are read from the device.
        CoreInitializer.setInitialized(false)
        Robolectric.setupContentProvider(CoreInitializer::class.java)

        assertEquals(HomeCarouselActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
        // tapSetting returns the activity the profile row was tapped from, and follow gives the
        // profile screen it started.
        val profile = AppDriver.follow(AccountDriver.tapSetting("pref_edit_profile"))
        assertEquals("Rita Reader", profile.findViewById<TextView>(R.id.update_account_name_edittext).text.toString())
    }

    @Test
    fun wrongPasswordDoesNotSignIn() {
        var failure: String? = null
        LoginManager.signInWithPassword("rita", "wrong", null, true, object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?) {
                failure = "signed in"
            }

            override fun onLoginFailure(errorMessage: String?) {
                // A null message becomes an empty string so failure is non-null and the wait below
                // can end.
                failure = errorMessage ?: ""
            }
        })
        AppDriver.waitUntil { failure != null }

        assertTrue(failure != "signed in")
        // After a failed sign-in the launcher still routes as on a first start.
        assertEquals(TopicPickerActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    fun tabletStartLandsOnTabletToc() {
        signIn("rita", "reader123")

        assertEquals(TabletTocActivity::class.java, AppDriver.start(AppDriver.launcherIntent()).javaClass)
    }

    @Test
    fun phonesAreLockedToPortraitUnlessRotationIsAllowed() {
        // The rotation preference is unset here, so the launch activity asks for portrait.
        val locked = AppDriver.show(AppDriver.controllerFor(AppDriver.launcherIntent()))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, locked.requestedOrientation)

        // The preference is committed before the second controller is built, so the new activity
        // reads the new value.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("always_allow_rotation", true).commit()
        val free = AppDriver.show(AppDriver.controllerFor(AppDriver.launcherIntent()))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, free.requestedOrientation)
    }

    @Test
    fun launchThatIsNotTaskRootFinishesAndStartsNothing() {
        val controller = AppDriver.controllerFor(AppDriver.launcherIntent())
        // The flag is set on the shadow before show runs the activity's lifecycle, so the activity
        // sees itself as not task root.
        shadowOf(controller.get()).setIsTaskRoot(false)

        val launch = AppDriver.show(controller)

        assertTrue(launch.isFinishing)
        assertNull(shadowOf(launch).nextStartedActivity)
        // Both the activity's and the application's queues are checked, so a start from either
        // would fail the test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
