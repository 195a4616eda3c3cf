/*
 * Tests contributor invitations to a magazine under Robolectric: accepting from the feed's sheet,
 * declining with "Not now", and a contributor leaving. Each test signs in, opens a magazine feed
 * by its remote id, and then acts on the UI. The outcome is checked in two places. One is the
 * contributor ids the server holds for the section. The other is the signed-in user's
 * contributorMagazines list.
 */
package flipboard.gui.section

import android.app.Activity
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.actionbar.FLToolbar
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An invited reader accepts to contribute to a magazine from its feed, and a contributor leaves one. */
@RunWith(RobolectricTestRunner::class)
class GroupMagazineInvitesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The server's contributor ids for a section; !! fails if the server has no such section.
     */
    private fun contributors(remoteId: String) = StandIn.server.sections[remoteId]!!.getAsJsonArray("contributors").map { it.asString }

    private fun open(remoteId: String): Activity {
        SectionNavigator.forSectionId(remoteId).openSection(app, "test")
        // openSection starts the feed through the application; the shadow hands back that intent
        // to launch.
        return AppDriver.start(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anInvitedReaderAcceptsFromTheMagazinesFeed() {
        HomeViews.signIn("rita", "reader123")
        // Sam's private magazine holds an invitation for Rita: its feed brings it, in the bottom sheet.
        open("flipboard/magazine/sam-notes")
        // On failure, the message shows every text on screen.
        assertTrue(HomeViews.allTexts().toString(), AppDriver.waitUntil { "Join this magazine" in HomeViews.allTexts() })
        HomeViews.tap("Accept")

        // The signed-in user's id, 1001, joins the server's contributor list after the accept.
        assertTrue(AppDriver.waitUntil { "1001" in contributors("flipboard/magazine/sam-notes") })
        // The user's own list of contributor magazines gains the magazine.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.contributorMagazines.any { it.magazineTarget == "sam-notes" } })
    }

    @Test
    fun notNowClosesTheInvitationAndTakesTheReaderHome() {
        HomeViews.signIn("rita", "reader123")
        open("flipboard/magazine/sam-notes")
        assertTrue(AppDriver.waitUntil { "Join this magazine" in HomeViews.allTexts() })
        HomeViews.tap("Not now")

        // Frames run on each poll so the sheet can finish closing.
        assertTrue(AppDriver.waitUntil { HomeViews.frames(); "Join this magazine" !in HomeViews.allTexts() })
        // Declining starts the home carousel.
        assertEquals(HomeCarouselActivity::class.java, AppDriver.start(shadowOf(app).nextStartedActivity).javaClass)
        // Declining leaves the user off the contributor list.
        assertFalse("1001" in contributors("flipboard/magazine/sam-notes"))
    }

    @Test
    fun aContributorLeavesTheMagazineAfterConfirming() {
        // Sam contributes to Rita's recipes.
        HomeViews.signIn("sam", "walker456")
        // The signed-in user must be listed as a contributor before the feed opens, so the toolbar
        // offers the leave entry.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.contributorMagazines.any { it.magazineTarget == "rita-recipes" } })
        val feed = open("flipboard/magazine/rita-recipes")
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" in AppDriver.texts(feed) })
        // Several FLToolbar instances may exist; the one whose menu has the leave item is used.
        val toolbar = AppDriver.views(feed.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.section_remove_self_as_contributor) != null }
        // The entry asks once the magazine's contributors have come (the screen loads them with its menu).
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.getSectionById("flipboard/magazine/rita-recipes")?.contributors?.isNotEmpty() == true })
        // performIdentifierAction returns true only when the item's action was handled.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.section_remove_self_as_contributor, 0))
        assertTrue(AppDriver.waitUntil { "Remove" in HomeViews.allTexts() })
        HomeViews.tap("Remove")

        // The contributor's id, 1002, leaves the server's list, and then the feed screen finishes.
        assertTrue(AppDriver.waitUntil { "1002" !in contributors("flipboard/magazine/rita-recipes") })
        assertTrue(AppDriver.waitUntil { feed.isFinishing })
        // The user's own list of contributor magazines drops the magazine as well.
        assertFalse(FlipboardManager.instance.user.contributorMagazines.any { it.magazineTarget == "rita-recipes" })
    }
}
