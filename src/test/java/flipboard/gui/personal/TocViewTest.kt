/*
 * Tests the following grid under Robolectric, opened the way a showtoc link opens it. It covers
 * search filtering, sort order, drag reordering, unfollowing, and adding favourites to the home
 * screen. Tiles are read as the grid's texts that start with "#". The server side is read through
 * StandIn.server.stateOf for a user id. tileOptions scrolls until the wanted tile is laid out and
 * then clicks the options button beside it. Most checks poll, since the grid rebinds and the
 * server requests finish asynchronously.
 */
package flipboard.gui.personal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.service.FlipboardUrlHandler
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The following list (table of contents) of the home screen, and home favourites from its tiles. */
@RunWith(RobolectricTestRunner::class)
class TocViewTest {

    private fun openFollowing(user: String, password: String): Activity {
        // The home screen is started before the link handler runs, so the grid opens with the
        // signed-in app already running.
        HomeViews.signIn(user, password)
        AppDriver.start(AppDriver.launcherIntent())
        // As a flipboard://showtoc link opens it.
        return AppDriver.start(Intent(Intent.ACTION_VIEW, Uri.parse("flipboard://showtoc")).setClass(RuntimeEnvironment.getApplication(), FlipboardUrlHandler::class.java))
    }

    /**
     * Only tile titles start with "#", so other texts in the grid, such as headers and counts, are
     * dropped.
     */
    private fun tiles(screen: Activity): List<String> = AppDriver.texts(screen.findViewById<RecyclerView>(R.id.toc_recyclerview)).filter { it.startsWith("#") }

    /** The sections of the user's table of contents as the server holds them. */
    private fun serverToc(uid: String): List<String> =
            StandIn.server.stateOf(uid).data.getAsJsonArray("tocSections").map { it.asJsonObject.get("remoteid").asString }

    /** Taps the options button of the tile, scrolling down to the last tiles first when the user needs to. */
    private fun tileOptions(screen: Activity, title: String) {
        // While the wanted title is missing, each poll scrolls to the last item and runs frames,
        // so tiles below the fold get bound.
        val grid = screen.findViewById<RecyclerView>(R.id.toc_recyclerview)
        // The grid may be laid out again (a sync) before it shows the last tiles.
        AppDriver.waitUntil {
            (title in tiles(screen)).also { if (!it) { grid.scrollToPosition(grid.adapter!!.itemCount - 1); HomeViews.frames() } }
        }
        // Finds the options button laid out next to the tile with this title.
        HomeViews.beside(grid, title, R.id.toc_grid_tile_options).performClick()
    }

    @Test
    fun typingFiltersTheTilesAndTheSortMenuSortsThem() {
        val toc = openFollowing("rita", "reader123")
        // The initial order is the user's own order.
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Technology", "#Science", "#Sports") })

        toc.findViewById<EditText>(R.id.toc_search_bar).setText("sc")
        // The filter keeps only tiles whose title contains the typed text.
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Science") })
        toc.findViewById<EditText>(R.id.toc_search_bar).setText("")
        // Clearing the field brings back all three tiles.
        assertTrue(AppDriver.waitUntil { tiles(toc).size == 3 })

        toc.findViewById<View>(R.id.toc_filter_button).performClick()
        HomeViews.tap("Alphabetical")
        // The sort choice rewrites the order alphabetically.
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Science", "#Sports", "#Technology") })

        toc.findViewById<View>(R.id.toc_filter_button).performClick()
        HomeViews.tap("My order")
        // Choosing "My order" restores the user's order.
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Technology", "#Science", "#Sports") })
    }

    @Test
    fun dragReordersTheTilesAndUnfollowRemovesThemButNeverTheLast() {
        val toc = openFollowing("rita", "reader123")
        val grid = toc.findViewById<RecyclerView>(R.id.toc_recyclerview)
        assertTrue(AppDriver.waitUntil { tiles(toc).size == 3 })

        // A long press on the Sports tile, dragged onto the first tile, moves Sports to the front.
        HomeViews.drag(grid, HomeViews.text(grid, "#Sports"), HomeViews.text(grid, "#Technology"), longPress = true)
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Sports", "#Technology", "#Science") })
        // The user's section list takes the new order too, behind a Cover Stories entry that has
        // no tile.
        assertEquals(listOf("Cover Stories", "Sports", "Technology", "Science"), FlipboardManager.instance.user.sections.map { it.title })

        tileOptions(toc, "#Science")
        HomeViews.tap("Unfollow")
        // The first tap is the menu entry and the second confirms it in the dialog.
        HomeViews.tap("Unfollow")
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Sports", "#Technology") })
        // The server's list keeps its Cover Stories entry first and drops the unfollowed topic.
        assertTrue(AppDriver.waitUntil { serverToc("1001") == listOf("auth/flipboard/coverstories", "topic/sports", "topic/technology") })

        tileOptions(toc, "#Technology")
        HomeViews.tap("Unfollow")
        HomeViews.tap("Unfollow")
        assertTrue(AppDriver.waitUntil { tiles(toc) == listOf("#Sports") })

        // The last section can't be unfollowed: its menu item is there but does nothing.
        tileOptions(toc, "#Sports")
        HomeViews.tap("Unfollow")
        // No confirmation dialog appears, so there is no Cancel button to find.
        assertTrue("Cancel" !in HomeViews.allTexts())
        assertEquals(listOf("#Sports"), tiles(toc))
    }

    @Test
    fun addToHomeFromATileStopsAtTheLimitWithTheFavoritesFullAlert() {
        // Mia has six favourites, the limit (stubs/data/static/config.json), and also follows Books.
        val toc = openFollowing("mia", "shelves321")
        val grid = toc.findViewById<RecyclerView>(R.id.toc_recyclerview)
        // The grid must have all seven of its items before any tile is acted on.
        assertTrue(AppDriver.waitUntil { grid.adapter!!.itemCount == 7 })
        // A lambda, so each poll reads the server's current favourites.
        val favorites = { StandIn.server.stateOf("1004").favorites.toList() }

        tileOptions(toc, "#Books")
        HomeViews.tap("Add to home")
        assertTrue(AppDriver.waitUntil { "Your home is full" in HomeViews.allTexts() })
        // The alert names the section that could not be added.
        assertTrue("Books could not be added to your home. Remove a favorite to make room for it." in HomeViews.allTexts())
        HomeViews.tap("Edit home")
        // Edit home shows the favourites count against the limit.
        assertTrue(AppDriver.waitUntil { "6 of 6" in HomeViews.allTexts() })
        ShadowDialog.getLatestDialog().onBackPressed()

        tileOptions(toc, "#Design")
        HomeViews.tap("Remove from home")
        // The first tap is the menu entry; "Remove" confirms it.
        HomeViews.tap("Remove")
        // The loading dialog holds the screen until the app has taken the server's new favourites.
        assertTrue(AppDriver.waitUntil { "topic/design" !in favorites() && "Loading…" !in HomeViews.allTexts() })

        tileOptions(toc, "#Books")
        HomeViews.tap("Add to home")
        // The added section goes to the end of the server's favourites.
        assertTrue(AppDriver.waitUntil { favorites().last() == "topic/books" })

        // The carousel gains the section.
        HomeViews.described(toc.window.decorView, "Home").performClick()
        // The home screen's title strip shows the added section and no longer shows the removed
        // one.
        assertTrue(AppDriver.waitUntil { "Books" in AppDriver.texts(toc.findViewById<View>(R.id.sliding_title_strip_container)) })
        assertTrue("Design" !in AppDriver.texts(toc.findViewById<View>(R.id.sliding_title_strip_container)))
    }
}
