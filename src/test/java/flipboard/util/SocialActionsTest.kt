/*
 * Robolectric tests that open an item in DetailActivity and trigger its share and read-later
 * entries from the toolbar of the page shown. For sharing, the test registers a mail activity,
 * picks it in the share sheet, and checks the intent that was started. For read-later, it checks
 * the toast and what the StandIn server saved, or the screen the app starts when the user is
 * signed out of the service.
 */
package flipboard.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.GridView
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.activities.DetailActivity
import flipboard.activities.ReadLaterActivity
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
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
import org.robolectric.shadows.ShadowToast
import standin.api.social

/** An item shared out of the app reaches the picked app with its title and a short link; an item saved for later reaches the user's read-later service. */
@RunWith(RobolectricTestRunner::class)
class SocialActionsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The item opened from its section's feed, once its page shows. */
    private fun openItem(itemId: String): DetailActivity {
        // Sets up the section before starting the item intent that names it.
        FlipboardManager.instance.user.getOrCreateSection("topic/technology", "topic", null, "flipboard", null, false)
        val detail = AppDriver.start(IntentFactory.createItemIntent(app, itemId, "topic/technology", true, "feed")) as DetailActivity
        // Waits for a current page view as well, since tapMenu reads the toolbar from it through
        // !!.
        assertTrue(AppDriver.waitUntil { detail.currentItem?.id == itemId && detail.flipView?.currentView != null })
        return detail
    }

    private fun tapMenu(detail: DetailActivity, id: Int) {
        // Fails if the page's toolbar has no handled entry with this id; the app driver is idled
        // afterwards so the sheet or dialog is up before the caller checks.
        assertTrue(detail.flipView!!.currentView!!.findViewById<FLToolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0))
        AppDriver.idle()
    }

    @Test
    fun sharedItemReachesThePickedAppWithAShortLink() {
        // The device has a mail app that takes shared text.
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        // Registers an activity that accepts ACTION_SEND with text/plain, so the share sheet lists
        // it.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        val detail = openItem("technology-2")
        tapMenu(detail, FLToolbar.shareSystemMenuItemId)
        val grid = AppDriver.views(detail.window.decorView).filterIsInstance<IntentPickerSheetView>().single()
                .let { AppDriver.views(it).filterIsInstance<GridView>().single() }
        // Finds the mail app's position in the picker's adapter; first throws if the sheet did not
        // list it.
        val position = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as IntentPickerSheetView.ActivityInfo).componentName == mail }
        grid.performItemClick(null, position, position.toLong())

        var shared: Intent? = null
        // Polls for a started activity, since the share intent may be sent after the click
        // returns.
        assertTrue(AppDriver.waitUntil { shared = shadowOf(detail).nextStartedActivity; shared != null })
        assertEquals(mail, shared!!.component)
        val title = detail.currentItem.title
        // The shared text is the item's title, a newline, and then the short link.
        assertEquals("$title\nhttps://flip.example/s1", shared!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anItemSavedForLaterReachesTheReadLaterService() {
        // stubs/data/users.json: Ines is signed in to Pocket.
        Social.signIn("ines", "linked321")
        val detail = openItem("technology-2")
        tapMenu(detail, FLToolbar.readLaterMenuItemId)

        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to Pocket" })
        // The saved URL is the item's source, stored under the key "1005 pocket".
        assertEquals(listOf("https://news.example/technology/2"), StandIn.server.social.saved["1005 pocket"])
    }

    @Test
    fun savingForLaterSignedOutOfTheServiceAsksToSignInFirst() {
        Social.signIn("rita", "reader123")
        // Pocket stays the read-later service after signing out of it.
        FlipboardManager.instance.user.setReadLaterService("pocket")
        val detail = openItem("technology-2")
        tapMenu(detail, FLToolbar.readLaterMenuItemId)

        // The read-later dialog offers to log in; tapping that button must open ReadLaterActivity
        // without saving anything on the server.
        Social.tap(Social.dialog(detail, "read_later"), detail.getString(R.string.login_button))
        assertEquals(ReadLaterActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(StandIn.server.social.saved.isEmpty())
    }
}
