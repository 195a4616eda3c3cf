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

/** Jobs E8 and E9: the owner of a board changes its topics and its title from her profile. */
@RunWith(RobolectricTestRunner::class)
class BoardEditorTest {

    private fun network() = FlipboardManager.instance.flapClient.flapNetwork

    /** Rita's profile, with her magazines and her boards, and the board tile's options opened. */
    private fun openBoardOptions(title: String): Activity {
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        val home = AppDriver.start(AppDriver.launcherIntent())
        HomeViews.described(home.window.decorView, "Profile").performClick()
        // The boards come after the magazines, below the first rows: the grid is scrolled to them.
        val grid = AppDriver.views(home.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter?.javaClass?.name?.contains("MagazineGridController") == true }
        assertTrue(AppDriver.waitUntil { grid.adapter!!.itemCount > 3 })
        grid.scrollToPosition(4)
        assertTrue(AppDriver.waitUntil { title in AppDriver.texts(grid) })
        HomeViews.beside(grid, title, R.id.magazine_tile_options).performClick()
        AppDriver.idle()
        return home
    }

    private fun board(board: TocSection) = StandIn.server.sections[board.remoteid]!!

    @Test
    fun theOwnerRenamesACustomBoard() {
        HomeViews.signIn("rita", "reader123")
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        val made = network().createBagBoard("Weekend", null, listOf("topic/travel", "topic/food")).blockingFirst().results[0]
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
    }
}
