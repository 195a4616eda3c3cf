/*
 * Tests the section switcher that a section's title opens, under Robolectric. ritasDesignBoard
 * signs in and creates a board through the network client, blocking until the server answers. Each
 * test opens a section from that board and taps its title. When the board is on home, the switcher
 * offers related topics that open their own screens. When it is not, the switcher shows the
 * board's topics and lets them be edited, and the server's copy of the board is checked
 * afterwards.
 */
package flipboard.gui.section

import android.app.Activity
import flipboard.activities.SectionActivity
import flipboard.io.FavoriteSections
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The fast section switcher, the sheet that a section's title opens. */
@RunWith(RobolectricTestRunner::class)
class FastSectionSwitcherTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Rita, signed in, with a Design board she made before (as the carousel's create page makes it). */
    private fun ritasDesignBoard(): TocSection {
        HomeViews.signIn("rita", "reader123")
        // blockingFirst waits for the create call's first response; results[0] fails if the server
        // returns no section.
        return FlipboardManager.instance.flapClient.flapNetwork.createBoard("Design", "topic/design", listOf("topic/design")).blockingFirst().results[0]
    }

    private fun open(section: Section): Activity {
        SectionNavigator.forSection(section).openSection(app, "test")
        // openSection starts an activity on the application; the shadow hands back that intent to
        // launch.
        return AppDriver.start(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theSwitcherOfABoardOnHomeListsRelatedTopicsThatOpen() {
        val board = ritasDesignBoard()
        // Adding the board as a favourite returns the home sections; the one with the board's
        // remote id is opened, and first throws if it is not there.
        val onHome = FavoriteSections.addFavorites(listOf(Section(board)), "test").blockingFirst().first { it.remoteId == board.remoteid }
        val screen = open(onHome)

        // Tapping the section's title opens the switcher sheet.
        HomeViews.tap("Design")
        // Related topics of the board's topic (stubs/data/home.json).
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Related topics", "Photography", "Technology", "Music")) })
        HomeViews.tap("Photography")

        // Tapping a related topic starts its section screen from the current one.
        val photography = AppDriver.follow(screen)
        assertEquals(SectionActivity::class.java, photography.javaClass)
        assertTrue(AppDriver.waitUntil { "Fog, light and a patient lens" in AppDriver.texts(photography) })
    }

    @Test
    fun editingASmartBoardsTopicsInTheSwitcherUpdatesTheBoard() {
        val board = ritasDesignBoard()
        // The board is opened without being on home, so the switcher shows its topics with an Edit
        // button.
        open(Section(board))

        HomeViews.tap("Design")
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Topics", "Edit")) })
        HomeViews.tap("Edit")
        // The sections Rita follows are offered; picking one adds it to the board.
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Technology", "Science", "Sports")) })
        HomeViews.tap("Science")

        // Reads the server's subsection ids for the board on each call; !! fails if the server has
        // no such board.
        val topics = { StandIn.server.sections[board.remoteid]!!.getAsJsonArray("subsections").map { it.asJsonObject.get("remoteid").asString } }
        assertTrue(AppDriver.waitUntil { topics() == listOf("topic/design", "topic/science") })
        // The switcher now lists the board's two topics and no longer offers the sections still to
        // pick.
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Topics", "Design", "Science")) && "Sports" !in HomeViews.allTexts() })
    }
}
