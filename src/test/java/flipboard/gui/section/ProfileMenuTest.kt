/*
 * Opens user 1002's profile as the signed-in reader and checks each of its toolbar's report, mute
 * and block actions. Each action's result is checked both on StandIn.server and in the app. Every
 * test runs signIn first, then openProfile. openProfile starts the profile activity, waits until
 * the profile's section has learned its owner, and picks out the toolbar by its report item. A
 * test then fires one menu item and confirms in the dialog found by its tag. Every later check
 * polls through waitUntil.
 */
package flipboard.gui.section

import android.app.Activity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import flipboard.util.IntentFactory
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.api.social

/** Another user's profile, opened as a liker's row opens it, mutes, blocks or reports that user. */
@RunWith(RobolectricTestRunner::class)
class ProfileMenuTest {

    /**
     * Runs before every test, so the server-side checks below can look up state under the reader's
     * own id, 1001.
     */
    @Before
    fun signIn() = Social.signIn("rita", "reader123")

    /** The profile of the user, once the server named its owner, and its toolbar. */
    private fun openProfile(uid: String): Pair<Activity, FLToolbar> {
        val app = RuntimeEnvironment.getApplication()
        IntentFactory.openUserProfile(app, uid, "likes")
        // The activity is taken from the intents the application started and is then run by
        // AppDriver.
        val profile = AppDriver.start(shadowOf(app).nextStartedActivity)
        val section = FlipboardManager.instance.user.findOrCreateSection("flipboard/user%2F$uid")
        // The section's key embeds the escaped uid. Waiting for its userId keeps the menu actions
        // from running before the server has named the profile's owner.
        assertTrue(AppDriver.waitUntil { section.userId == uid })
        // The window can hold more than one FLToolbar. The profile's toolbar is the first whose
        // menu has the report item, and first throws if none has it.
        val toolbar = AppDriver.views(profile.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.section_report_user) != null }
        return profile to toolbar
    }

    @Test
    fun reportingAUserSendsTheReportAndHidesTheirContent() {
        val (profile, toolbar) = openProfile("1002")
        toolbar.menu.performIdentifierAction(R.id.section_report_user, 0)
        Social.tap(Social.dialog(profile, "report_user_confirmation_dialog"), profile.getString(R.string.flag_inappropriate))

        // Reporting is checked three ways, in turn: the report on the server, the user blocked
        // locally, and the hidden-content text on screen.
        assertTrue(AppDriver.waitUntil { "user:1002:1001" in StandIn.server.social.reports })
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.isBlockedUser("1002") })
        assertTrue(AppDriver.waitUntil { profile.getString(R.string.hidden_item_text_marked_inappropriate) in AppDriver.texts(profile) })
    }

    @Test
    fun mutingAUserIsKeptByTheServerAndTheirPostsLeaveTheirFeed() {
        val post = "A quieter keyboard for open offices"
        val (profile, toolbar) = openProfile("1002")
        assertTrue(AppDriver.waitUntil { post in AppDriver.texts(profile) })
        toolbar.menu.performIdentifierAction(R.id.section_mute_user, 0)
        Social.tap(Social.dialog(profile, "mute_profile"), profile.getString(R.string.hide_confirm_button))

        // Mutes live in the reader's server state as mutedAuthors objects. With ?. and == true, a
        // missing array counts as not muted.
        assertTrue(AppDriver.waitUntil { StandIn.server.stateOf("1001").data.getAsJsonArray("mutedAuthors")?.any { it.asJsonObject.get("authorID").asString == "1002" } == true })
        // A second openProfile starts a fresh activity, so what it shows comes from the mute the
        // server kept.
        val again = openProfile("1002").first
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(again) })
        // Checked once, only after the name appeared, so the feed has loaded when the post's
        // absence is asserted.
        assertFalse(post in AppDriver.texts(again))
    }

    @Test
    fun blockingAUserAfterConfirmingIsKeptByTheServer() {
        val (profile, toolbar) = openProfile("1002")
        toolbar.menu.performIdentifierAction(R.id.section_block_user_toggle, 0)
        val dialog = Social.dialog(profile, "block")
        // The confirmation dialog names the user about to be blocked.
        assertTrue("Block Sam Walker?" in AppDriver.texts(dialog))
        Social.tap(dialog, profile.getString(R.string.block_user_confirm_button))

        assertTrue(AppDriver.waitUntil { StandIn.server.social.blocks["1001"]?.contains("1002") == true })
        // Besides the server's block list, the profile's local section must be marked blocked.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.findOrCreateSection("flipboard/user%2F1002").isBlocked })
    }
}
