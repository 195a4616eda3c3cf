/*
 * Drives the phone search screen under Robolectric. The tests cover typeahead, submitted results,
 * tab paging, "see all" rows, search history, and search links. The search is opened from a
 * section, the way the search key does it, or started directly with SearchPhoneActivity.start.
 * shown reads only the page the result flipper currently displays, and only the visible tab of the
 * result pager, so texts from other tabs do not leak into the checks. Server traffic is confirmed
 * through the request lines recorded by StandIn.server.
 */
package flipboard.gui.search

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ViewFlipper
import flipboard.activities.SectionActivity
import flipboard.app.R
import flipboard.gui.section.SectionNavigator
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
import org.robolectric.Shadows.shadowOf

/** Search sections, people and stories, from a section's search. */
@RunWith(RobolectricTestRunner::class)
class SearchPhoneActivityTest {

    /**
     * A getter, so the application is looked up on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens a section and its search, as the search key does there. */
    private fun openSearch(): Activity {
        SectionNavigator.forSectionId("topic/world").openSection(app, "test")
        val section = AppDriver.start(shadowOf(app).nextStartedActivity)
        // onSearchRequested makes the section screen start the search activity; follow takes that
        // activity.
        section.onSearchRequested()
        return AppDriver.follow(section)
    }

    /** Opens the search, submits the query and waits until the results show the text. */
    private fun searchFor(query: String, shown: String): Activity = openSearch().also {
        // Assumes the search activity has opened; the result must appear in the visible page
        // before the helper returns.
        it.input().setText(query)
        it.submit()
        assertTrue(AppDriver.waitUntil { shown in it.shown() })
    }

    private fun Activity.input(): EditText = findViewById(R.id.search_view_input)

    /** The texts of the page the search shows now (suggestions, typeahead, loading or the current result tab). */
    private fun Activity.shown(): List<String> {
        val flipper = findViewById<ViewFlipper>(R.id.search_view_result_view_flipper)
        val page = flipper.currentView
        // Pages without the result pager, such as suggestions or loading, are read whole.
        val pager = page.findViewById<ViewPager?>(R.id.search_result_tab_view_pager) ?: return AppDriver.texts(page)
        // A ViewPager keeps neighbouring pages as children, so only its direct children that are
        // shown count, which is the current tab.
        return AppDriver.views(pager).filter { it.parent === pager && it.isShown }.flatMap { AppDriver.texts(it) }
    }

    private fun Activity.submit() {
        // Only the key-down event is sent; the input reacts to it as a submit.
        input().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        AppDriver.idle()
    }

    private fun Activity.tap(text: String) {
        // idle lets the tap's effects, such as a started activity or a cleared list, complete
        // before the test reads the screen.
        AppDriver.tapText(window.decorView, text)
        AppDriver.idle()
    }

    @Test
    fun typingSuggestsAndSubmittingShowsResultsThatOpenTheirSection() {
        val search = openSearch()
        assertEquals(SearchPhoneActivity::class.java, search.javaClass)

        search.input().setText("spa")
        // The typeahead matches the partial word before anything is submitted.
        assertTrue(AppDriver.waitUntil { "Space" in search.shown() })

        search.submit()
        assertTrue(AppDriver.waitUntil { "Space Notebook" in search.shown() })
        val results = search.shown()
        assertTrue(results.containsAll(listOf("TOPICS", "#SPACE", "MAGAZINES", "Space Notebook", "STORIES")))
        // The results came from the server's section search with the typed query.
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/search/sections?q=spa") })

        // A topic result opens that topic's section screen.
        search.tap("#SPACE")
        val section = AppDriver.follow(search)
        assertEquals(SectionActivity::class.java, section.javaClass)
        assertTrue(AppDriver.waitUntil { "A small satellite maps the tides" in AppDriver.texts(section) })
    }

    @Test
    fun theArticlesTabShowsTheStoriesFound() {
        val search = searchFor("tides", "STORIES")
        // The results open on the all tab; the articles tab lists the stories on their own.
        HomeViews.tap("ARTICLES")
        assertTrue(AppDriver.waitUntil { "A small satellite maps the tides" in search.shown() })
    }

    @Test
    fun theArticlesTabPagesOnKeepingTheStoriesShown() {
        // The world section's 23 stories (stubs/data/sections.json) come a page at a time as the list reaches its end.
        val search = searchFor("world", "STORIES")
        HomeViews.tap("ARTICLES")
        val first = "World report 1: the museum reopens"
        assertTrue(AppDriver.waitUntil { first in search.shown() })
        // Picks the list that shows the first story, out of all the RecyclerViews in the screen.
        val list = AppDriver.views(search.window.decorView).filterIsInstance<RecyclerView>().first { first in AppDriver.texts(it) }
        // A page that lands after a scroll is scrolled to on the next round.
        assertTrue(AppDriver.waitUntil {
            // Each round scrolls to the current end, which asks for the next page, until all 23
            // stories are in the adapter and the last one is bound.
            list.scrollToPosition(list.adapter!!.itemCount - 1); HomeViews.frames()
            list.adapter!!.itemCount == 23 && "World report 23: the park reopens" in AppDriver.texts(list)
        })
        list.scrollToPosition(0)
        HomeViews.frames()
        // Pages are appended to the list, so the first story is still there after scrolling back.
        assertTrue(first in AppDriver.texts(list))
    }

    @Test
    fun aCategoryTabPagesOnToItsNextResults() {
        val search = searchFor("o", "#TECHNOLOGY")
        // The world topic is not on the first page of results.
        assertFalse("#WORLD" in search.shown())

        // Selecting the third tab makes it load its next results.
        search.findViewById<ViewPager>(R.id.search_result_tab_view_pager).currentItem = 2
        assertTrue(AppDriver.waitUntil { "#WORLD" in search.shown() })
        // The tab's further results come from the more endpoint, carrying the query and the
        // category.
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/search/more?q=o&category=topic%3A3") })
    }

    @Test
    fun aSeeAllRowAddsTheCategorysFurtherResults() {
        val search = searchFor("s", "#SCIENCE")
        // The topics' tab loads its second page, which ends in a row for the rest.
        val pager = search.findViewById<ViewPager>(R.id.search_result_tab_view_pager)
        pager.currentItem = 2
        // Finds the topics page among the pager's children by a topic it is known to show.
        fun topics() = pager.let { p -> (0 until p.childCount).map { p.getChildAt(it) }.firstOrNull { "#BOOKS" in AppDriver.texts(it) } }
        assertTrue(AppDriver.waitUntil { topics()?.let { "See all results for Topics" in AppDriver.texts(it) } == true })
        val page = topics()!!
        // Before the see-all row is tapped, the rest of the topics are not listed.
        assertFalse("#SPACE" in AppDriver.texts(page))

        AppDriver.tapText(page, "See all results for Topics")
        assertTrue(AppDriver.waitUntil { "#SPACE" in AppDriver.texts(page) })
        // Once the rest of the topics are added, the see-all row goes away.
        assertFalse("See all results for Topics" in AppDriver.texts(page))
        assertTrue(StandIn.server.requests.any { it.startsWith("GET /v1/search/more?q=s&category=topic%3A6") })
    }

    @Test
    fun searchesAreKeptUntilTheHistoryIsCleared() {
        val first = searchFor("Space", "Space Notebook")
        // The screen is finished so that the next start builds a fresh one, which can only show
        // the query through the saved history.
        first.finish()

        SearchPhoneActivity.start(app, null)
        val again = AppDriver.start(shadowOf(app).nextStartedActivity)
        // History is stored lower-cased and shown under its header and Clear button.
        assertEquals(listOf("Recent searches", "Clear", "space"), again.shown().take(3))

        again.tap("Clear")
        // Clearing empties the history on the current screen and for the next screen started.
        assertFalse("space" in again.shown())
        SearchPhoneActivity.start(app, null)
        assertFalse("space" in AppDriver.start(shadowOf(app).nextStartedActivity).shown())
    }

    @Test
    fun aSearchLinkShowsTheResultsOfItsTerm() {
        SearchPhoneActivity.start(app, "notebook")
        val search = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Space Notebook" in search.shown() })
        // A link with a term shows the results for that term only, so a topic that matches only
        // other searches is absent.
        assertFalse("#SPACE" in search.shown())
    }

    @Test
    fun anAtSearchShowsThePeopleTabWithThatName() {
        SearchPhoneActivity.start(app, "@sam")
        val search = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Sam Walker" in search.shown() })
        val tabs = search.findViewById<ViewPager>(R.id.search_result_tab_view_pager)
        // A term starting with "@" opens the results with the people tab selected.
        assertEquals("PEOPLE", tabs.adapter!!.getPageTitle(tabs.currentItem))
    }
}
