package flipboard.gui.section

import android.os.Looper
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SectionPaginatorTest {

    /**
     * The first layout stores the page size at once and lays the pages out again on the main
     * thread: stories a fetch brings in between are put on pages first, and the rebuild keeps them
     * in their order, first story first.
     */
    @Test
    fun storiesPlacedBeforeTheRebuildForTheViewSizeKeepTheirPlace() {
        var shown: List<Group> = emptyList()
        val paginator = SectionPaginator(FlipboardManager.instance.user.findOrCreateSection("topic/world"), { shown = it },
                false, { null }, false, FeatureFlags(), PageCounter(), "test")
        val stories = (1..4).map { n -> FeedItem("post").apply { id = "w$n"; title = "World report $n"; sourceURL = "https://news.example/w$n" } }

        paginator.setViewSize(320, 470)
        stories.take(2).forEach { paginator.insertItem(it) }
        shadowOf(Looper.getMainLooper()).idle()
        stories.drop(2).forEach { paginator.insertItem(it) }
        shadowOf(Looper.getMainLooper()).idle()

        // A phone lays out three pages ahead; the fourth story waits for the reader to flip on.
        assertEquals(stories.take(3).map { it.title }, shown.flatMap { it.items }.map { it.title })
    }

    /** A new density lays the section's stories out again from the first, in their order. */
    @Test
    fun aNewDensityLaysTheStoriesOutAgainFromTheFirst() {
        var shown: List<Group> = emptyList()
        val section = FlipboardManager.instance.user.findOrCreateSection("topic/world")
        val paginator = SectionPaginator(section, { shown = it }, false, { null }, false, FeatureFlags(), PageCounter(), "test")
        val stories = (1..4).map { n -> FeedItem("post").apply { id = "w$n"; title = "World report $n"; sourceURL = "https://news.example/w$n" } }
        paginator.setViewSize(320, 470)
        shadowOf(Looper.getMainLooper()).idle()
        section.items = stories
        stories.forEach { paginator.insertItem(it) }

        section.prominenceOverrideType = "lowDensity"
        paginator.relayoutIfDensityChanged()

        assertEquals(stories.take(3).map { it.title }, shown.flatMap { it.items }.map { it.title })
    }
}
