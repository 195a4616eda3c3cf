/*
 * Runs a new user's first launch to the topic picker, checking that picks update the continue
 * button, get followed and open home, and that search narrows the list. pick scrolls the
 * RecyclerView one position at a time and clicks the first row whose texts contain the title. The
 * number of picks needed comes from ExperimentsHolder.minSelectedTopics, so the expected button
 * labels are computed from it rather than fixed.
 */
package flipboard.activities

import android.os.Looper
import app.abtesting.experiments.ExperimentsHolder
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.IconButton
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The topic picker of a new user. */
@RunWith(RobolectricTestRunner::class)
class TopicPickerActivityTest {

    /** Taps the row of [title], scrolling the list to it as the user does. */
    private fun pick(list: RecyclerView, title: String) {
        // The result is not asserted: if the list never grows, the loop finds no row and the
        // AssertionError below reports it.
        AppDriver.waitUntil { list.adapter!!.itemCount > 1 }
        for (position in 0 until list.adapter!!.itemCount) {
            // Scrolling and idling lays the row out so findViewHolderForAdapterPosition can return
            // it; a row still without a holder is skipped.
            list.scrollToPosition(position)
            AppDriver.idle()
            val row = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            if (title in AppDriver.texts(row)) {
                row.performClick()
                AppDriver.idle()
                return
            }
        }
        // Reached when no laid-out row shows the title.
        throw AssertionError("no row $title")
    }

    @Test
    fun pickingEnoughTopicsFollowsThemAndOpensHome() {
        val picker = AppDriver.start(AppDriver.launcherIntent())
        val list = picker.findViewById<RecyclerView>(R.id.topic_picker_list)
        val button = picker.findViewById<IconButton>(R.id.topic_picker_continue_button)
        assertTrue(AppDriver.waitUntil { "#TRAVEL" in AppDriver.texts(list) })
        // For example, with needed = 3 the labels run "Follow 3 more", "Follow 2 more", "Follow 1
        // more", and then "Continue".
        val needed = ExperimentsHolder.minSelectedTopics()
        assertEquals("Follow $needed more to continue", button.text)

        // Seven titles at most, so a needed value above 7 would pick fewer topics than required
        // and "Continue" would never show.
        val titles = listOf("Travel", "Food", "Design", "Books", "Music", "Health", "Business").take(needed)
        for ((i, title) in titles.withIndex()) {
            // The button stays disabled before every pick, the last one included.
            assertFalse(button.isEnabled)
            pick(list, "#" + title.uppercase())
            // The last pick is skipped because its label is "Continue", which is checked after the
            // loop.
            if (i < needed - 1) assertEquals("Follow ${needed - 1 - i} more to continue", button.text)
        }
        assertEquals("Continue", button.text)
        button.performClick()

        val home = AppDriver.follow(picker)
        assertEquals(HomeCarouselActivity::class.java, home.javaClass)
        assertFalse(FlipboardManager.instance.isFirstLaunch())
        val followed = FlipboardManager.instance.user.sections.map { it.remoteId }
        // Remote ids are "topic/" plus the lowercased title, so "Travel" becomes "topic/travel".
        assertTrue(followed.containsAll(titles.map { "topic/" + it.lowercase() }))
        // Five of the picks (fewer when fewer were picked) become the new user's favorites on the server.
        val picked = titles.map { "topic/" + it.lowercase() }
        // With needed = 3 the server state of user "0" expects 3 favorites; with needed = 7 it
        // expects 5.
        assertTrue(AppDriver.waitUntil { StandIn.server.stateOf("0").favorites.size == minOf(5, needed) })
        assertTrue(picked.containsAll(StandIn.server.stateOf("0").favorites))
    }

    @Test
    fun searchShowsMatchingTopicsToPick() {
        val picker = AppDriver.start(AppDriver.launcherIntent())
        val list = picker.findViewById<RecyclerView>(R.id.topic_picker_list)
        assertTrue(AppDriver.waitUntil { "#TRAVEL" in AppDriver.texts(list) })

        picker.findViewById<android.view.View>(R.id.topic_picker_search_icon).performClick()
        picker.findViewById<EditText>(R.id.topic_picker_search_bar).setText("spa")
        // Moves the main looper's clock 300 ms forward, so tasks posted with a delay up to that
        // long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        // The list must hold exactly one text, "#SPACE".
        assertTrue(AppDriver.waitUntil { AppDriver.texts(list) == listOf("#SPACE") })
        pick(list, "#SPACE")
        val needed = ExperimentsHolder.minSelectedTopics()
        // One pick leaves needed - 1 to go.
        assertEquals("Follow ${needed - 1} more to continue", picker.findViewById<IconButton>(R.id.topic_picker_continue_button).text)
    }
}
