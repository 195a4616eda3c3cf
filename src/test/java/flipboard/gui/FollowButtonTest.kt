package flipboard.gui

import flipboard.app.R
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The follow button of a topic's toolbar follows and unfollows it, and the server's user state follows. */
@RunWith(RobolectricTestRunner::class)
class FollowButtonTest {

    private fun serverToc(): List<String> =
            StandIn.server.stateOf("1001").data.getAsJsonArray("tocSections")?.map { it.asJsonObject.get("remoteid").asString }.orEmpty()

    @Test
    fun followingATopicReachesTheServerAndUnfollowingTakesItBack() {
        Social.signIn("rita", "reader123")
        val app = RuntimeEnvironment.getApplication()
        SectionNavigator.forSectionId("topic/world").openSection(app, "test")
        val screen = AppDriver.start(shadowOf(app).nextStartedActivity)
        var button: FollowButton? = null
        assertTrue(AppDriver.waitUntil {
            button = AppDriver.views(screen.window.decorView).filterIsInstance<FollowButton>().firstOrNull { it.isShown }
            button != null
        })
        val flipper = button!!.findViewById<android.widget.ViewFlipper>(R.id.follow_button_flipper)
        assertEquals(0, flipper.displayedChild)

        button!!.findViewById<android.view.View>(R.id.follow_button_internal).performClick()
        assertTrue(AppDriver.waitUntil { flipper.displayedChild == 1 })
        // The server's answer to the follow is taken in before the next tap: a second change sent on the
        // same revision would be refused as stale.
        assertTrue(AppDriver.waitUntil { "topic/world" in serverToc() && !FlipboardManager.instance.user.dirty })

        // Cancel in the confirmation keeps the topic followed.
        button!!.findViewById<android.view.View>(R.id.following_button_internal).performClick()
        Social.tap(Social.dialog(screen, "unfollow_confirmation"), screen.getString(R.string.cancel_button))
        AppDriver.quiet()
        assertTrue(flipper.displayedChild == 1 && "topic/world" in serverToc())

        button!!.findViewById<android.view.View>(R.id.following_button_internal).performClick()
        // The dialog's title reads "Unfollow" too; its button comes after it.
        AppDriver.views(Social.dialog(screen, "unfollow_confirmation")).last { it is android.widget.TextView && it.text.toString() == "Unfollow" }.performClick()
        assertTrue(AppDriver.waitUntil { "topic/world" !in serverToc() && "topic/technology" in serverToc() })
    }
}
