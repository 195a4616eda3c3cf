/*
 * Two Robolectric tests drive FeedUpdater on sections that the current user object finds or
 * creates by id. Each fetch finishes asynchronously, so every test polls AppDriver.waitUntil until
 * the section is no longer in progress and holds the expected number of items.
 */
package flipboard.service

import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The section feed the home screen shows: a refresh streams a first page, load-more the rest. */
@RunWith(RobolectricTestRunner::class)
class FeedUpdaterTest {

    @Test
    fun refreshThenLoadMorePagesThroughTheFeedToItsEnd() {
        val section = FlipboardManager.instance.user.findOrCreateSection("topic/technology")

        // Passing 3 here yields a first page of three items and a next-page key of "3", so the
        // feed is not yet at its end.
        assertTrue(FeedUpdater.refreshSection(section, false, 3))
        assertTrue(AppDriver.waitUntil { !section.isInProgress && section.items.size == 3 })
        assertEquals("Battery makers race to double phone life", section.items[0].title)
        assertEquals("3", section.nextPageKey)
        assertFalse(section.isEndOfFeed)

        FeedUpdater.loadMoreItems(section)
        // Load-more continues from that key and adds the remaining two items, giving five, after
        // which the section is marked as the end of its feed.
        assertTrue(AppDriver.waitUntil { !section.isInProgress && section.items.size == 5 })
        assertEquals("The small screen that folds twice", section.items[4].title)
        assertTrue(section.isEndOfFeed)
    }

    @Test
    fun aRefreshWhileOneIsInProgressIsRefused() {
        val section = FlipboardManager.instance.user.findOrCreateSection("topic/science")

        assertTrue(FeedUpdater.refreshSection(section, false))
        // The second call comes while the first is still in progress, so it returns false; the
        // first still finishes with all five items.
        assertFalse(FeedUpdater.refreshSection(section, false))
        assertTrue(AppDriver.waitUntil { !section.isInProgress && section.items.size == 5 })
    }
}
