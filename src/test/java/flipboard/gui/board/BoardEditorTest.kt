package flipboard.gui.board

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import flipboard.app.R
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The owner of a board changes its topics and its title, and deletes it, from her profile. */
@RunWith(RobolectricTestRunner::class)
class BoardEditorTest {

    private fun network() = FlipboardManager.instance.flapClient.flapNetwork

    /** Rita's profile, with her magazines and her boards, and the board tile's options opened. */
    private fun openBoardOptions(title: String): Activity {
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        val home = AppDriver.start(AppDriver.launcherIntent())
        HomeViews.described(home.window.decorView, "Profile").performClick()
        // The boards come after the magazines, below the first rows: the grid is scrolled to them.
        val grid = profileGrid(home)
        assertTrue(AppDriver.waitUntil { grid.adapter!!.itemCount > 3 })
        grid.scrollToPosition(4)
        assertTrue(AppDriver.waitUntil { title in AppDriver.texts(grid) })
        HomeViews.beside(grid, title, R.id.magazine_tile_options).performClick()
        AppDriver.idle()
        return home
    }

    private fun profileGrid(home: Activity) = AppDriver.views(home.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter?.javaClass?.name?.contains("MagazineGridController") == true }

    /** Rita signed in, with a new board "Weekend" of travel and food. */
    private fun ritasWeekendBoard(): TocSection {
        HomeViews.signIn("rita", "reader123")
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        return network().createBagBoard("Weekend", null, listOf("topic/travel", "topic/food")).blockingFirst().results[0]
    }

    /** The options' Delete, then Delete again in the dialog that asks. */
    private fun deleteAfterConfirming() {
        HomeViews.tap("Delete")
        assertTrue(AppDriver.waitUntil { "Delete?" in HomeViews.allTexts() })
        HomeViews.tap("Delete")
    }

    private fun board(board: TocSection) = StandIn.server.sections[board.remoteid]!!

    @Test
    fun theOwnerRenamesACustomBoard() {
        val made = ritasWeekendBoard()
        openBoardOptions("Weekend")
        HomeViews.tap("Edit Weekend")
        HomeViews.tap("Edit title")
        assertTrue(AppDriver.waitUntil { HomeViews.windows().last().let { w -> AppDriver.views(w).any { it is EditText } } })
        val field = AppDriver.views(HomeViews.windows().last()).filterIsInstance<EditText>().single()
        assertEquals("Weekend", field.text.toString())
        field.setText("Slow Weekends")
        HomeViews.tap("OK")

        assertTrue(AppDriver.waitUntil { board(made).get("title").asString == "Slow Weekends" })
        assertEquals(2, board(made).get("version").asInt)
        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Done" })
    }

    @Test
    fun theOwnerSwapsASmartBoardsTopicForOneFoundBySearch() {
        HomeViews.signIn("rita", "reader123")
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        val made = network().createBoard("Design", "topic/design", listOf("topic/design", "topic/photography")).blockingFirst().results[0]
        val home = openBoardOptions("Design")
        HomeViews.tap("Personalize")
        // The board's topics come selected; one is deselected and one found by search is picked.
        assertTrue(HomeViews.allTexts().toString(), AppDriver.waitUntil { "#PHOTOGRAPHY" in HomeViews.allTexts() })
        HomeViews.tap("#PHOTOGRAPHY")
        AppDriver.views(home.window.decorView).filterIsInstance<EditText>().single { it.id == R.id.topic_customize_search_bar }.setText("spa")
        assertTrue(HomeViews.allTexts().toString(), AppDriver.waitUntil { "#SPACE" in HomeViews.allTexts() })
        HomeViews.tap("#SPACE")
        home.findViewById<android.view.View>(R.id.topic_customize_done).performClick()

        val topics = { board(made).getAsJsonArray("subsections").map { it.asJsonObject.get("remoteid").asString } }
        assertTrue(AppDriver.waitUntil { topics() == listOf("topic/design", "topic/space") })
        assertTrue(AppDriver.waitUntil { home.findViewById<android.view.View>(R.id.topic_customize_done)?.isShown != true })
        assertEquals("Topics updated", ShadowToast.getTextOfLatestToast())
    }

    /** A board on her home is taken off home, then deleted on the server, and its tile leaves the profile. */
    @Test
    fun theOwnerDeletesABoardOnHerHomeAfterConfirming() {
        val made = ritasWeekendBoard()
        val home = openBoardOptions("Weekend")
        HomeViews.tap("Add to home")
        val favorites = { StandIn.server.stateOf("1001").favorites.toList() }
        assertTrue(AppDriver.waitUntil { made.remoteid in favorites() })
        val grid = profileGrid(home)
        HomeViews.beside(grid, "Weekend", R.id.magazine_tile_options).performClick()
        deleteAfterConfirming()

        assertTrue(AppDriver.waitUntil { StandIn.server.sections[made.remoteid] == null })
        assertTrue(made.remoteid !in favorites())
        assertTrue(AppDriver.waitUntil { "Weekend" !in AppDriver.texts(grid) })
    }

    /** A board deleted elsewhere meanwhile: the server refuses, the owner is told and the tile stays. */
    @Test
    fun aRefusedBoardDeletionShowsTheFailureNotice() {
        val made = ritasWeekendBoard()
        val home = openBoardOptions("Weekend")
        StandIn.server.sections.remove(made.remoteid)
        deleteAfterConfirming()

        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == "Could not delete. Please try again." })
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/boards/delete") })
        assertTrue("Weekend" in AppDriver.texts(profileGrid(home)))
    }
}
