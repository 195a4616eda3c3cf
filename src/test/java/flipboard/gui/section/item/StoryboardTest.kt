/*
 * Exercises a two-story storyboard group placed at the top of the science section, on an
 * 800dp-tall screen. The storyboard helper injects the group into the section's data, opens the
 * section and presses down until the current page holds an ItemController. It returns a lambda
 * that looks the controller up again on each call, because flips and reloads replace views. The
 * tests step to the second story and flip it into a magazine, drag the feed a page away and back
 * to see the first story again, and report a story so that it leaves the storyboard.
 */
package flipboard.gui.section.item

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import flipboard.activities.DetailActivity
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.Social
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A storyboard in a feed: its stories one at a time, each flipped into a magazine from the storyboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StoryboardTest {
    /**
     * A getter, so each use reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The science feed, led by a storyboard of two stories, flipped to the storyboard's page; returns the storyboard. */
    private fun storyboard(): () -> ItemController {
        val science = StandIn.server.sections["topic/science"]!!
        // The group goes first in the items array, so it leads the feed that opening the section
        // loads.
        science.add("items", JsonArray().apply {
            add(JsonParser.parseString("""{"id": "science-storyboard", "type": "group", "feedType": "storyboard", "title": "Small wonders", "items": [
                {"id": "story-1", "type": "post", "title": "Ants that farm fungus", "sourceURL": "https://news.example/science/ants"},
                {"id": "story-2", "type": "post", "title": "Moss that keeps time", "sourceURL": "https://news.example/science/moss"}]}"""))
            addAll(science.getAsJsonArray("items"))
        })
        SectionNavigator.forSectionId("topic/science").openSection(app, "test")
        val flip = AppDriver.start(shadowOf(app).nextStartedActivity).findViewById<FlipView>(R.id.section_flip_view)
        // Looks only inside the flip view's current page and takes the first ItemController there;
        // the result is null until that page holds one.
        val storyboard = { flip.currentView?.let { page -> AppDriver.views(page).firstOrNull { it is ItemController } as ItemController? } }
        // While no storyboard is on the current page, the condition presses down to flip one page
        // on. The trailing false keeps the poll unmet whatever the key press returns, so each poll
        // advances one page until the storyboard is found.
        assertTrue(AppDriver.waitUntil { storyboard() != null || flip.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)) && false })
        // The storyboard opens on its first story.
        assertTrue("Ants that farm fungus" in AppDriver.texts(storyboard()!!))
        return { storyboard()!! }
    }

    @Test
    fun theStoryShownIsFlippedIntoAMagazine() {
        Social.signIn("sam", "walker456")
        // Waits for the signed-in user's magazines to load, because the flip menu offers them as
        // targets.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.user.magazines.isNotEmpty() })
        val storyboard = storyboard()

        // The next story, flipped from the storyboard into one of Sam's magazines.
        storyboard().findViewById<View>(R.id.item_storyboard_next).performClick()
        // After next, the second story is the one shown.
        assertTrue("Moss that keeps time" in AppDriver.texts(storyboard()))
        storyboard().findViewById<View>(R.id.item_storyboard_flip).performClick()
        // The magazine picker is searched in the whole window, reached through the storyboard's
        // root view, because it is not inside the storyboard.
        assertTrue(AppDriver.waitUntil { "Gadgets I like" in AppDriver.texts(storyboard().rootView) })
        Social.tap(storyboard().rootView, "Gadgets I like")

        assertTrue(AppDriver.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("Gadgets I like") == true })
        // The flipped item is first in the magazine's section and carries the second story's
        // sourceURL, so the story on screen was flipped, not the first one.
        assertEquals("https://news.example/science/moss", Social.loadedSection("flipboard/magazine/sam-gadgets").items[0].sourceURL)
    }

    /** Drags the feed a page up (on) or down (back) with a finger and lets the page settle. */
    private fun FlipView.drag(on: Boolean) {
        val start = SystemClock.uptimeMillis()
        // On moves the finger from 80% to 10% of the height (upward), and back does the reverse;
        // with a height of 800 px, on runs from 640 to 80.
        val (from, to) = if (on) Pair(height * 0.8f, height * 0.1f) else Pair(height * 0.1f, height * 0.8f)
        for (step in 0..10) {
            // Eleven events: DOWN at step 0, UP at step 10 and MOVE in between, each at from + (to
            // - from) * step / 10. For example, step 5 of an on drag with a height of 800 sits at
            // 640 + (80 - 640) * 5 / 10 = 360.
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, width / 2f, from + (to - from) * step / 10, 0))
            // Idling the main looper for 30 ms advances the clock, so the event times grow by 30
            // ms per step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        }
        // Two more seconds let the page finish settling before the page index is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun aFlipToAnotherPageAndBackShowsTheFirstStoryAgain() {
        val storyboard = storyboard()
        storyboard().findViewById<View>(R.id.item_storyboard_next).performClick()
        assertTrue("Moss that keeps time" in AppDriver.texts(storyboard()))

        // The section's flip view is found from the storyboard's root view, which is the
        // activity's window.
        val flip = storyboard().rootView.findViewById<FlipView>(R.id.section_flip_view)
        val page = flip.currentPageIndex
        flip.drag(on = true)
        // One upward drag moves exactly one page on.
        assertEquals(page + 1, flip.currentPageIndex)
        flip.drag(on = false)

        assertEquals(page, flip.currentPageIndex)
        // Coming back shows the first story again, even though next had moved to the second story
        // before leaving.
        assertTrue("Ants that farm fungus" in AppDriver.texts(storyboard()))
    }

    @Test
    fun aStoryReportedFromItsPageLeavesTheStoryboard() {
        Social.signIn("rita", "reader123")
        val storyboard = storyboard()

        // Tapping the story opens it in a DetailActivity.
        storyboard().findViewById<View>(R.id.item_storyboard_story).performClick()
        val detail = AppDriver.start(shadowOf(app).nextStartedActivity) as DetailActivity
        // Waits until the detail screen is on story-1 and has a current page, because the toolbar
        // is found inside that page.
        assertTrue(AppDriver.waitUntil { detail.currentItem?.id == "story-1" && detail.flipView?.currentView != null })
        val toolbar = detail.flipView!!.currentView!!.findViewById<flipboard.gui.actionbar.FLToolbar>(R.id.toolbar)
        // Runs the report menu item directly; true means an item with that id handled it.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.menu_report, 0))
        AppDriver.idle()
        // Each tap picks an option in the newest dialog: first the offensive content type, then
        // the flag-as-inappropriate confirmation.
        Social.tap(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.report_content_type_offensive))
        Social.tap(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.flag_inappropriate))

        // The reported story is removed from the storyboard, which then shows the second story.
        assertTrue(AppDriver.waitUntil { "Moss that keeps time" in AppDriver.texts(storyboard()) })
        assertTrue("Ants that farm fungus" !in AppDriver.texts(storyboard()))
    }
}
