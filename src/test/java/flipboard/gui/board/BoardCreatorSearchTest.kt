/*
 * Checks the topic search on the board creator, the last page of the home carousel. Opening home
 * with the CreateBoard action lands the pager on that page. Typing into its input, with no key
 * press, swaps the listed topics for search results and sends an uppercased topic query. Emptying
 * the input brings the original topics back.
 */
package flipboard.gui.board

import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.HomeCarouselViewPager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Topic search on the board creator's page of home. */
@RunWith(RobolectricTestRunner::class)
class BoardCreatorSearchTest {

    @Test
    fun typingReplacesTheTopicsWithResultsAndClearingBringsThemBack() {
        HomeViews.signIn("rita", "reader123")
        val home = AppDriver.start(HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test", HomeCarouselActivity.Action.CreateBoard()))
        val pager = home.findViewById<HomeCarouselViewPager>(R.id.home_carousel_viewpager)
        // Four pages with index 3 current means the pager stands on the last page, the creator.
        assertTrue(AppDriver.waitUntil { pager.adapter?.count == 4 && pager.currentItem == 3 })
        val list = home.findViewById<View>(R.id.board_creator_boards_list)
        assertTrue(AppDriver.waitUntil { "Design" in AppDriver.texts(list) })
        assertFalse("Space" in AppDriver.texts(list))

        val input = home.findViewById<EditText>(R.id.board_creator_input)
        // No Enter is sent; changing the text alone starts the search.
        input.setText("spa")
        assertTrue(AppDriver.waitUntil { "Space" in AppDriver.texts(list) && "Design" !in AppDriver.texts(list) })
        // The query reaches the server uppercased, "SPA" from the typed "spa", and is limited to
        // topics.
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/search/type?q=SPA&type=topic") })

        input.setText("")
        // Both conditions are required, so the list must have been replaced by the topics and not
        // merely added to.
        assertTrue(AppDriver.waitUntil { "Design" in AppDriver.texts(list) && "Space" !in AppDriver.texts(list) })
    }
}
