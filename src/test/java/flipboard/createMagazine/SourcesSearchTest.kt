/*
 * Checks that a topic the board-creation screen does not offer can be found through its search
 * screen and, once picked, heads the source list already checked, with the create button enabled.
 * The test starts CreateCustomMagazineActivity in board mode for a signed-in user and waits for
 * the first sources. It then submits a query from the search field and confirms the request
 * reached StandIn.server. Finally it taps the result and reads back the first row's check mark and
 * the button state.
 */
package flipboard.createMagazine

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.IconButton
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A source found by search while making a board. */
@RunWith(RobolectricTestRunner::class)
class SourcesSearchTest {

    @Test
    fun aSourceFoundBySearchJoinsTheSelectedSources() {
        HomeViews.signIn("rita", "reader123")
        // The "magazine_type" extra carries the key of the Board type, which puts the activity
        // into board creation rather than another kind of magazine.
        val intent = Intent(RuntimeEnvironment.getApplication(), CreateCustomMagazineActivity::class.java)
                .putExtra("magazine_type", CreateCustomMagazineActivity.Type.Board.key)
        val create = AppDriver.start(intent)
        create.findViewById<View>(R.id.create_magazine_space).performClick()
        AppDriver.idle()
        val sources = create.findViewById<View>(R.id.bag_board_sources_recyclerview)
        // Baseline: Technology is offered and Space is not, so Space appearing later can only come
        // from the search.
        assertTrue(AppDriver.waitUntil { "Technology" in AppDriver.texts(sources) })
        assertFalse("Space" in AppDriver.texts(sources))

        create.findViewById<View>(R.id.bag_board_search_field).performClick()
        AppDriver.idle()
        val input = create.findViewById<EditText>(R.id.search_view_input)
        input.setText("spa")
        // Setting the text alone is not what this test relies on; the Enter key-down is what
        // submits the query here.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertTrue(AppDriver.waitUntil { "Space Notebook" in AppDriver.texts(create) })
        // The query goes out exactly as typed, lowercase "spa", on the sections search endpoint.
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/search/sections?q=spa") })

        // The tap searches the whole window, because the results are labelled "#SPACE", unlike the
        // plain "Space" of the source rows.
        AppDriver.tapText(create.window.decorView, "#SPACE")
        AppDriver.idle()

        // Back on the sources, the found topic comes first and is selected; the board can be made.
        assertTrue(AppDriver.waitUntil { AppDriver.texts(sources).firstOrNull() == "Space" })
        var first: View = AppDriver.viewWithText(sources, "Space")
        // Climbs from the matched text view through its parents until it reaches the row that
        // holds a check view, so the assertion below reads that row's own check.
        while (first.findViewById<View>(R.id.bag_board_source_check) == null) first = first.parent as View
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.bag_board_source_check).visibility)
        assertTrue(create.findViewById<IconButton>(R.id.create_magazine_button).isEnabled)
    }
}
