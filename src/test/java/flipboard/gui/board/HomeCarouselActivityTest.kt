/*
 * Checks the phone home screen: swiping its favourites carousel and Back, the bottom tabs picked
 * by the launching intent or a new intent, reordering and removing favourites in the edit sheet,
 * and making a board from the create page. Each test signs Rita in first; the carousel holds her
 * three favourites followed by the create page. Server effects are read from StandIn.server's
 * favourites for user "1001". The screen's state is read through the title strip, where the
 * selected title is recognised only by its black text.
 */
package flipboard.gui.board

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.HomeCarouselViewPager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The phone home screen, its carousel of favourites and its bottom tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeCarouselActivityTest {

    private fun signInAndOpenHome(): Activity {
        HomeViews.signIn("rita", "reader123")
        return AppDriver.start(AppDriver.launcherIntent())
    }

    /** The title strip's title of that text, and whether it is drawn as the selected one. */
    private fun titleSelected(home: Activity, title: String): Boolean {
        val strip = home.findViewById<View>(R.id.sliding_title_strip_container)
        val view = HomeViews.text(strip, title) as TextView
        // Any colour other than R.color.black counts as not selected.
        return view.currentTextColor == ContextCompat.getColor(home, R.color.black)
    }

    @Test
    fun swipingThroughFavoritesMovesTheTitleStripAndBackReturnsToTheFirst() {
        val home = signInAndOpenHome()
        val pager = home.findViewById<HomeCarouselViewPager>(R.id.home_carousel_viewpager)
        // Rita's favourites (stubs/data/users.json), then the board creator page.
        assertTrue(AppDriver.waitUntil { pager.adapter?.count == 4 })
        assertTrue(titleSelected(home, "Technology"))

        HomeViews.swipeLeft(pager)
        HomeViews.swipeLeft(pager)

        // Two left swipes from page 0 leave page 2, Sports.
        assertEquals(2, pager.currentItem)
        assertTrue(AppDriver.waitUntil { titleSelected(home, "Sports") && !titleSelected(home, "Technology") })
        assertTrue(AppDriver.waitUntil { "Sports" in AppDriver.texts(pager.getChildAt(pager.currentItem).rootView) })

        // Back on a later page returns the carousel to page 0 instead of finishing the activity,
        // as the last assertion checks.
        home.onBackPressed()
        HomeViews.settle(pager)

        assertEquals(0, pager.currentItem)
        assertTrue(AppDriver.waitUntil { titleSelected(home, "Technology") })
        assertTrue(!home.isFinishing)
    }

    @Test
    fun targetPageIndexSelectsATabAtLaunchAndOnANewIntent() {
        signInAndOpenHome()
        val context = RuntimeEnvironment.getApplication()
        // A controller rather than a started activity, so that newIntent can later be delivered to
        // this same activity.
        val controller = AppDriver.controllerFor(HomeCarouselActivity.createIntent(context, "test", HomeCarouselActivity.Action.Notifications()))
        val home = AppDriver.show(controller)

        fun tab(name: String) = HomeViews.described(home.window.decorView, name)
        assertTrue(tab("Notifications").isSelected)
        assertTrue(!tab("Home").isSelected)

        // The new intent, with the Toc action, switches the tab to Following without a new
        // activity.
        controller.newIntent(HomeCarouselActivity.createIntent(context, "test", HomeCarouselActivity.Action.Toc()))
        AppDriver.idle()
        assertTrue(tab("Following").isSelected)
        // The following page lists Rita's followed sections.
        assertTrue(AppDriver.waitUntil { AppDriver.texts(home).containsAll(listOf("#Technology", "#Science", "#Sports")) })

        tab("Home").performClick()
        assertTrue(tab("Home").isSelected)
        assertTrue(!tab("Following").isSelected)
        assertTrue(AppDriver.waitUntil { home.findViewById<View>(R.id.home_carousel_viewpager)?.isShown == true })
    }

    /** The titles of the carousel's title strip, in order. */
    private fun carouselTitles(home: Activity): List<String> = AppDriver.texts(home.findViewById<View>(R.id.sliding_title_strip_container))

    @Test
    fun editHomeReordersAndRemovesFavoritesOnTheServerAndTheCarouselFollows() {
        var home = signInAndOpenHome()
        // Only the first three titles are compared, because the strip also shows the create page's
        // title after them.
        assertTrue(AppDriver.waitUntil { carouselTitles(home).take(3) == listOf("Technology", "Science", "Sports") })

        home.findViewById<View>(R.id.home_carousel_header_edit_home).performClick()
        // Cover stories stay pinned on top; the counter counts the favourites against the limit.
        assertTrue(AppDriver.waitUntil { HomeViews.allTexts().containsAll(listOf("Sports", "3 of 6")) })
        val sheet = HomeViews.windows().last()
        val list = sheet.findViewById<RecyclerView>(R.id.favorites_reorder_recycler_view)
        // Dragging Sports' reorder handle onto Technology moves Sports to the front: sports,
        // technology, science.
        HomeViews.drag(list, HomeViews.beside(list, "Sports", R.id.favorites_reorder_icon), HomeViews.text(list, "Technology"))

        // A lambda, so each poll reads the server's current list.
        val favorites = { StandIn.server.stateOf("1001").favorites.toList() }
        assertTrue(AppDriver.waitUntil { favorites() == listOf("topic/sports", "topic/technology", "topic/science") })
        assertTrue(AppDriver.waitUntil { carouselTitles(home).take(3) == listOf("Sports", "Technology", "Science") })

        HomeViews.beside(list, "Science", R.id.favorites_remove_icon).performClick()
        // The remove icon only asks; the favourite goes once "Remove" is confirmed.
        HomeViews.tap("Remove")
        assertTrue(AppDriver.waitUntil { favorites() == listOf("topic/sports", "topic/technology") })
        assertTrue(AppDriver.waitUntil { "2 of 6" in HomeViews.allTexts() && "Science" !in AppDriver.texts(list) })
        // With Science gone, the create page's title, "FIND YOUR PASSION", moves up to third
        // place.
        assertTrue(AppDriver.waitUntil { carouselTitles(home).take(3) == listOf("Sports", "Technology", "FIND YOUR PASSION") })

        // Reopened from the launcher, home shows the stored order.
        home.finish()
        // A fresh activity must load the order from stored state, not from the old screen.
        home = AppDriver.start(AppDriver.launcherIntent())
        assertTrue(AppDriver.waitUntil { carouselTitles(home).take(2) == listOf("Sports", "Technology") && "Science" !in carouselTitles(home) })
    }

    @Test
    fun pickingATopicOnTheCreatePageMakesABoardThatJoinsTheCarousel() {
        HomeViews.signIn("rita", "reader123")
        val home = AppDriver.start(HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test", HomeCarouselActivity.Action.CreateBoard()))
        val pager = home.findViewById<HomeCarouselViewPager>(R.id.home_carousel_viewpager)
        // The intent opens the last page, the create page; it offers the topics that aren't on home yet.
        assertTrue(AppDriver.waitUntil { pager.adapter?.count == 4 && pager.currentItem == 3 })
        val list = home.findViewById<View>(R.id.board_creator_boards_list)
        assertTrue(AppDriver.waitUntil { "Design" in AppDriver.texts(list) })
        // Technology, already a favourite, is not offered.
        assertTrue("Technology" !in AppDriver.texts(list))

        HomeViews.tap("Design")

        val favorites = { StandIn.server.stateOf("1001").favorites.toList() }
        assertTrue(AppDriver.waitUntil { favorites().size == 4 })
        // The newest favourite is the board just made, looked up by its section id on the server.
        val board = StandIn.server.sections[favorites().last()]!!
        assertEquals("board", board.get("feedType").asString)
        assertEquals("Design", board.get("title").asString)
        // The new board is a carousel page, before the create page, and scrolls into view.
        assertTrue(AppDriver.waitUntil { carouselTitles(home) == listOf("Technology", "Science", "Sports", "Design", "FIND YOUR PASSION") })
        HomeViews.settle(pager)
        // Settling inside the polled condition lets each poll finish the scroll; Design now sits
        // at index 3, and the create page has moved to 4.
        assertTrue(AppDriver.waitUntil { HomeViews.settle(pager); pager.currentItem == 3 && titleSelected(home, "Design") })
    }
}
