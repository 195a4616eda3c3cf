package flipboard.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Area C: a section's feed, opened as a link, a tile or a search result opens it. */
@RunWith(RobolectricTestRunner::class)
class SectionActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openSection(sectionId: String): Activity {
        SectionNavigator.forSectionId(sectionId).openSection(app, "test")
        return AppDriver.start(shadowOf(app).nextStartedActivity)
    }

    private fun Activity.flipView(): FlipView = findViewById(R.id.section_flip_view)

    /** The texts of the page now in view. */
    private fun FlipView.pageTexts(): List<String> = currentView?.let { AppDriver.texts(it) } ?: emptyList()

    /** Flips one page on, as the down arrow does. */
    private fun FlipView.flipOn() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        AppDriver.idle()
    }

    private fun feedRequests() = StandIn.server.requests.filter { "/v1/users/updateFeed" in it }

    /** C1: the first page, then a flip to the last loaded page fetches the next one, until the end page. */
    @Test
    fun flippingThroughASectionLoadsItsPagesToTheEnd() {
        val flip = openSection("topic/world").flipView()
        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in flip.pageTexts() })
        assertEquals(1, feedRequests().size)

        // The first fetch brings 10 items; flipping towards them asks for the page after them.
        assertTrue(AppDriver.waitUntil(20_000) { flip.flipOn(); "World report 11: the park reopens" in flip.pageTexts() })
        assertTrue(feedRequests().any { "pageKey=10" in it })

        assertTrue(AppDriver.waitUntil(20_000) { flip.flipOn(); "There is nothing here right now." in flip.pageTexts() })
        assertTrue(feedRequests().any { "pageKey=20" in it })
        assertEquals(3, feedRequests().size)
    }

    /** C1: offline, a section already read shows its items again without asking the server. */
    @Test
    fun offlineASectionShowsTheItemsItHolds() {
        val first = openSection("topic/world")
        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in first.flipView().pageTexts() })
        first.finish()

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val again = openSection("topic/world").flipView()

        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in again.pageTexts() })
        assertEquals(1, feedRequests().size)
    }
}
