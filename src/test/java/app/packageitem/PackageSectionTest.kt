package app.packageitem

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A package section opens as a vertical list of its header, intro and post cards. */
@RunWith(RobolectricTestRunner::class)
class PackageSectionTest {

    @Test
    fun aPackageShowsItsHeaderIntroAndPostsThenMoreAndNewOnes() {
        val app = RuntimeEnvironment.getApplication()
        // Opening the section only starts an activity; the next line takes that started intent and
        // runs it as the screen.
        SectionNavigator.fromSectionId("package/tidepools", "package", "Tide Pools", "flipboard", null).openSection(app, "test")
        val screen = AppDriver.start(shadowOf(app).nextStartedActivity)
        val list = AppDriver.views(screen.window.decorView).filterIsInstance<RecyclerView>().first()
        // The texts are collected again on each call, so every wait sees what the list has bound
        // by then.
        fun texts() = AppDriver.texts(list)
        assertTrue(texts().toString(), AppDriver.waitUntil {
            listOf("Tide Pools", "Twelve stories from the edge of the sea, picked by our editors.", "Crabs that wear the rocks").all { it in texts() }
        })

        // Scrolling to the bottom fetches the next page: the eleventh and twelfth posts.
        assertTrue(texts().toString(), AppDriver.waitUntil(20_000) {
            // Each retry jumps to the last adapter position and lets the main looper run, so the
            // load-more request can fire and its cards can bind.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            AppDriver.idle()
            "What the tide leaves behind" in texts()
        })

        // A pull to refresh brings a post published since.
        val section = StandIn.server.sections.getValue("package/tidepools")
        val story = JsonObject().apply {
            addProperty("id", "package-0"); addProperty("type", "post"); addProperty("title", "Rock pools after the gale")
            addProperty("sourceURL", "https://news.example/shore/0"); addProperty("sourceDomain", "news.example")
        }
        val items = section.getAsJsonArray("items").toList()
        // The new post comes right after the cover and the intro.
        section.add("items", JsonArray().apply { (items.take(2) + story + items.drop(2)).forEach(::add) })
        // The SwipeRefreshLayout's private mListener is read by reflection next and called
        // directly, which runs the same refresh a pull gesture would.
        val swipe = AppDriver.views(screen.window.decorView).filterIsInstance<SwipeRefreshLayout>().first()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(texts().toString(), AppDriver.waitUntil(20_000) {
            // The new post sits near the top, so the list goes back to position 0 before the texts
            // are checked.
            list.scrollToPosition(0)
            AppDriver.idle()
            "Rock pools after the gale" in texts()
        })
    }
}
