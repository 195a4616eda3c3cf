/*
 * Checks that the owner of three magazines can reorder them on her profile, and that each move
 * reaches StandIn.server as a POST to moveMagazine and shows in the grid. One test uses the tile
 * menu's Move to top; the other drags a tile. openProfile signs in, waits for the three magazines,
 * opens the profile from the launcher and lets its fetches end. Each test then compares the
 * server's order, by magazine id, with the grid's order, by title, read through gridTitles.
 */
package flipboard.gui.section.community

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.api.magazineOrder

/** The owner reorders her magazines on her profile. */
@RunWith(RobolectricTestRunner::class)
class MagazineGridControllerTest {

    private fun openProfile(): Activity {
        HomeViews.signIn("rita", "reader123")
        // The profile is opened only once the user holds all three magazines, so the grid starts
        // full.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.size == 3 })
        val home = AppDriver.start(AppDriver.launcherIntent())
        // The profile is reached through the home view whose content description is Profile.
        HomeViews.described(home.window.decorView, "Profile").performClick()
        assertTrue(AppDriver.texts(home).toString(), AppDriver.waitUntil { AppDriver.texts(home).containsAll(listOf("Weeknight Recipes", "Reading List", "Photo Walks")) })
        // The profile's fetches end first: the grid filled again under a finger drops the tile it holds.
        AppDriver.quiet()
        return home
    }

    /**
     * Keeps only the three magazine titles, in the order AppDriver.texts gives them.
     */
    private fun gridTitles(home: Activity): List<String> = AppDriver.texts(home).filter { it in listOf("Weeknight Recipes", "Reading List", "Photo Walks") }

    @Test
    fun moveToTopPutsTheMagazineFirstHereAndOnTheServer() {
        val home = openProfile()
        assertEquals(listOf("Weeknight Recipes", "Reading List", "Photo Walks"), gridTitles(home))
        // The grid is the RecyclerView showing Photo Walks among its children, which tells it
        // apart from other lists in the window.
        val grid = AppDriver.views(home.window.decorView).filterIsInstance<RecyclerView>().first { HomeViews.shown(it).any { v -> HomeViews.textOf(v) == "Photo Walks" } }
        HomeViews.beside(grid, "Photo Walks", R.id.magazine_tile_options).performClick()
        HomeViews.tap("Move to top")

        // Moving the third magazine to the top keeps the other two in order: recipes, reading,
        // photos becomes photos, recipes, reading.
        assertTrue(AppDriver.waitUntil { StandIn.server.magazineOrder("1001") == listOf("rita-photos", "rita-recipes", "rita-reading") })
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/curator/moveMagazine") })
        // HomeViews.frames lets the grid redraw before its titles are read.
        HomeViews.frames()
        assertEquals(listOf("Photo Walks", "Weeknight Recipes", "Reading List"), gridTitles(home))

        // Then the last one, whose tile moved down a place.
        HomeViews.beside(grid, "Reading List", R.id.magazine_tile_options).performClick()
        HomeViews.tap("Move to top")
        // The tile now last, reading, goes first and the other two shift down one: photos,
        // recipes.
        assertTrue(AppDriver.waitUntil { StandIn.server.magazineOrder("1001") == listOf("rita-reading", "rita-photos", "rita-recipes") })
        HomeViews.frames()
        assertEquals(listOf("Reading List", "Photo Walks", "Weeknight Recipes"), gridTitles(home))
    }

    @Test
    fun draggingAMagazineSendsItWithItsNewPredecessor() {
        val home = openProfile()
        val grid = AppDriver.views(home.window.decorView).filterIsInstance<RecyclerView>().first { HomeViews.shown(it).any { v -> HomeViews.textOf(v) == "Photo Walks" } }
        // A long press on the tile picks it up; it is dropped on Reading List's place.
        HomeViews.drag(grid, HomeViews.text(grid, "Photo Walks"), HomeViews.text(grid, "Reading List"), longPress = true)

        // Dropping photos on reading's place puts it second: recipes, photos, reading.
        assertTrue(AppDriver.waitUntil { StandIn.server.magazineOrder("1001") == listOf("rita-recipes", "rita-photos", "rita-reading") })
        assertTrue(StandIn.server.requests.any { it.startsWith("POST /v1/curator/moveMagazine") })
        HomeViews.frames()
        assertEquals(listOf("Weeknight Recipes", "Photo Walks", "Reading List"), gridTitles(home))
    }
}
