/*
 * Runs the tablet table of contents in a 1280x800 landscape sw720dp configuration. The first test
 * signs in, simulates a later reopen that syncs unseen follower notifications, and then checks the
 * badge, the greeting cover on page 0 and the tiles page reached with a right-arrow flip. It also
 * opens each of the three header buttons, each of which shows a second window that is dismissed
 * before the next. The second test saves the instance state with notifications open and rebuilds
 * the activity from that bundle alone.
 */
package flipboard.home

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import flipboard.app.R
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The tablet's table of contents, its cover, tiles, header dialogs and unread notifications badge. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
class TabletTocActivityTest {

    @Test
    fun theCoverFlipsToTheTilesWhoseHeaderOpensProfileNotificationsAndSearch() {
        HomeViews.signIn("rita", "reader123")
        // Opened again later, the app syncs: Sam, Noor and Lee followed Rita (stubs/data/social.json), unseen yet.
        AccountDriver.later()
        val toc = AppDriver.start(AppDriver.launcherIntent()) as TabletTocActivity
        val badge = toc.findViewById<View>(R.id.toc_page_notifications_badge)
        // The badge appears only once the sync has brought in the unseen notifications.
        assertTrue(AppDriver.waitUntil { badge.visibility == View.VISIBLE })
        val flip = toc.presenter.flipView
        assertEquals(0, flip.currentPageIndex)
        assertTrue(AppDriver.texts(flip.currentView!!).any { it.startsWith("Good ") })

        // The right arrow flips from the cover to the tiles, cover stories first.
        flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(AppDriver.waitUntil { HomeViews.frames(); flip.currentPageIndex == 1 })
        assertTrue(AppDriver.waitUntil {
            AppDriver.texts(flip.currentView!!).containsAll(listOf("Rita Reader", "Cover Stories", "#Technology", "#Science", "#Sports"))
        })

        toc.findViewById<View>(R.id.toc_page_notifications_container).performClick()
        // Two windows means the activity plus the dialog that holds the notifications.
        assertTrue(AppDriver.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && HomeViews.windows().size == 2 })
        assertTrue(HomeViews.windows().last().findViewById<View>(R.id.notification_sub_tab_pager) != null)
        // Opening the notifications marks them seen, so the badge goes away.
        assertTrue(AppDriver.waitUntil { badge.visibility == View.GONE })
        ShadowDialog.getLatestDialog().dismiss()

        toc.findViewById<View>(R.id.toc_page_account).performClick()
        // The account button opens a dialog that shows the signed-in user's display name.
        assertTrue(AppDriver.waitUntil { HomeViews.windows().size == 2 && "Rita Reader" in AppDriver.texts(HomeViews.windows().last()) })
        ShadowDialog.getLatestDialog().dismiss()

        toc.findViewById<View>(R.id.toc_page_search).performClick()
        // Search opens a dialog that lists categories, one of which is checked here.
        assertTrue(AppDriver.waitUntil { HomeViews.windows().size == 2 && "TECHNOLOGY & SCIENCE" in AppDriver.texts(HomeViews.windows().last()) })
    }

    @Test
    fun openNotificationsComeBackWhenTheSystemRestoresTheScreen() {
        HomeViews.signIn("rita", "reader123")
        val toc = AppDriver.start(AppDriver.launcherIntent()) as TabletTocActivity
        val flip = toc.presenter.flipView
        flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(AppDriver.waitUntil { HomeViews.frames(); flip.currentPageIndex == 1 })
        toc.findViewById<View>(R.id.toc_page_notifications_container).performClick()
        // Notifications live in a fragment tagged notifications, and the lookup in the restored
        // activity depends on that tag.
        assertTrue(AppDriver.waitUntil { toc.supportFragmentManager.findFragmentByTag("notifications") != null })

        // As after the process was killed in the background: a new activity, from the saved state alone.
        val saved = Bundle()
        // Saves the state through the instrumentation, as the system does before killing a
        // background process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(toc, saved)
        // setup(saved) runs create, start, restoring of the saved state, postCreate, resume and
        // visible, so the fragment manager rebuilds its fragments from the bundle.
        val restored = Robolectric.buildActivity(TabletTocActivity::class.java).setup(saved).get()
        val notifications = restored.supportFragmentManager.findFragmentByTag("notifications") as NotificationsFragment
        // The restored fragment has rebuilt its view, including the sub-tab pager.
        assertTrue(notifications.view?.findViewById<View>(R.id.notification_sub_tab_pager) != null)
    }
}
