/*
 * Tests the contributors screen of Rita's "Weeknight Recipes" magazine. openContributors signs in
 * and waits until all three of her magazines load. It then opens the magazine's feed, fires the
 * toolbar's edit action and taps through the edit menu. It returns the controller of the screen
 * this starts, so a test can pause it later. contributors and removals read StandIn.server's state
 * and request log, showing when a removal is sent rather than only when the row disappears.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The owner of a magazine takes a contributor off it, with undo. */
@RunWith(RobolectricTestRunner::class)
class MagazineContributorsFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Rita's "Weeknight Recipes", its Edit menu, Edit contributors: the contributors screen. */
    private fun openContributors(): ActivityController<Activity> {
        HomeViews.signIn("rita", "reader123")
        // Waits for all three of Rita's magazines before opening one of them.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        SectionNavigator.forSectionId("flipboard/magazine/rita-recipes").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Bread that needs no kneading" in AppDriver.texts(feed) })
        // Several toolbars may exist in the feed, so the one whose menu has the edit item is
        // chosen.
        val toolbar = AppDriver.views(feed.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.section_edit_magazine) != null }
        assertTrue(toolbar.menu.performIdentifierAction(R.id.section_edit_magazine, 0))
        AppDriver.idle()
        HomeViews.tap("Edit Weeknight Recipes")
        HomeViews.tap("Edit contributors")
        // The controller is returned rather than the activity so the test can drive its lifecycle
        // with pause.
        return AppDriver.controllerFor(shadowOf(feed).nextStartedActivity).also { AppDriver.show(it) }
    }

    private fun longPress(screen: Activity, text: String) {
        var row: View = AppDriver.viewWithText(screen.window.decorView, text)
        // Climbs from the text view to its first long-clickable ancestor; reaching a parent that
        // is not a View throws on the cast.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        AppDriver.idle()
    }

    /**
     * Reads the contributor ids from the magazine's JSON on the server; !! throws if the section
     * is missing.
     */
    private fun contributors() = StandIn.server.sections["flipboard/magazine/rita-recipes"]!!.getAsJsonArray("contributors").map { it.asString }

    /**
     * Counts every logged request whose text contains the removeContributor path.
     */
    private fun removals() = StandIn.server.requests.count { it.contains("/v1/curator/removeContributor") }

    @Test
    fun aRemovedContributorCanBeKeptWithUndoAndIsTakenOffOnceTheScreenIsLeft() {
        val contributorsScreen = openContributors()
        val screen = contributorsScreen.get()
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(screen) })

        longPress(screen, "Sam Walker")
        HomeViews.tap("Remove")
        assertTrue(AppDriver.waitUntil { "Sam Walker" !in AppDriver.texts(screen) })
        HomeViews.tap("Undo")
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(screen) })

        longPress(screen, "Sam Walker")
        HomeViews.tap("Remove")
        assertTrue(AppDriver.waitUntil { "Sam Walker" !in AppDriver.texts(screen) })
        // Nothing is sent while the undo is offered.
        assertEquals(0, removals())
        // The server still lists contributor 1002 while the undo is offered.
        assertEquals(listOf("1002"), contributors())

        // The user leaves the screen.
        contributorsScreen.pause()
        // Pausing the screen sends the removal, and the server's contributor list then empties.
        assertTrue(AppDriver.waitUntil { contributors().isEmpty() })
        assertEquals(1, removals())
    }

    /** The owner's "invite contributors" menu mails a link that carries the magazine's invite token. */
    @Test
    fun inviteContributorsMailsTheMagazinesInviteLink() {
        // Social.mailApp is called before the screen opens, so it is in place when the invite menu
        // runs.
        Social.mailApp()
        val screen = openContributors().get()
        assertTrue(AppDriver.waitUntil { "Sam Walker" in AppDriver.texts(screen) })
        val toolbar = AppDriver.views(screen.window.decorView).filterIsInstance<FLToolbar>().first { it.menu.findItem(R.id.menu_invite_contributors) != null }
        toolbar.menu.performIdentifierAction(R.id.menu_invite_contributors, 0)

        var mail: Intent? = null
        // nextStartedActivity is read inside the wait until it gives a non-null intent.
        assertTrue(AppDriver.waitUntil { mail = shadowOf(screen).nextStartedActivity; mail != null })
        // If the started intent wraps another in EXTRA_INTENT, as a chooser does, the inner intent
        // is checked; otherwise the started intent itself.
        val sent = mail!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: mail!!
        assertEquals("message/rfc822", sent.type)
        // The extras' text is also the failure message, showing what the mail carried.
        assertTrue(sent.extras.toString(), sent.extras.toString().contains("s/rita-recipes?inviteToken=invite-rita-recipes"))
    }
}
