/*
 * Walks the detail pager past a full-page ad, a metered road block and a video page. Before each
 * open, the ad server base URL in shared preferences is pointed at the test server, then the item
 * intent is started as a feed tap would. The next extension flips one page and drains the looper,
 * so each check sees the settled page. Ad impressions and clicks come from the server's adState,
 * the meter from the latest toast, and blocking from the road_block view on the current page.
 */
package flipboard.activities

import flipboard.app.R
import flipboard.gui.RoadBlock
import flipboard.gui.item.VideoDetailView
import flipboard.gui.item.WebDetailView
import flipboard.gui.section.item.AdItemView
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import flipboard.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.api.adState

/** The ads, road blocks and video pages of the detail view, opened as a tap on an item in its feed does. */
@RunWith(RobolectricTestRunner::class)
class DetailAdsTest {
    /**
     * A getter reads the application on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(itemId: String, sectionId: String): DetailActivity {
        // commit writes the base URL synchronously, before the activity starts and asks for ads.
        FlipboardManager.instance.sharedPreferences.edit().putString("adserver_baseurl", StandIn.server.baseUrl).commit()
        FlipboardManager.instance.user.getOrCreateSection(sectionId, "topic", null, "flipboard", null, false)
        return AppDriver.start(IntentFactory.createItemIntent(app, itemId, sectionId, true, "feed")) as DetailActivity
    }

    private fun DetailActivity.next() {
        flipView!!.goToNextPage()
        AppDriver.idle()
    }

    @Test
    fun aFullPageAdComesAfterTheSetPagesReportsItsImpressionOnceAndOpensOnATap() {
        val detail = open("world-1", "topic/world")
        assertTrue(AppDriver.waitUntil { detail.flipView?.currentView is WebDetailView })
        val ads = StandIn.server.adState
        // Each poll flips one page and the wait allows up to 40 seconds, so it pages forward until
        // an ad is the current view.
        assertTrue(AppDriver.waitUntil(40_000) { detail.next(); detail.flipView!!.currentView is AdItemView })
        // The first served key is the ad now on screen.
        val adId = ads.served.keys.first()
        assertEquals("harbour-cruises-1", adId)
        // The campaign's three pages come first (min_pages_before_shown).
        assertTrue("ad on page ${detail.flipView!!.currentPageIndex}", detail.flipView!!.currentPageIndex >= 3)

        // On past it, back and on again: one impression.
        detail.next()
        // Going back lands on the ad again; it is kept as adPage before moving past it a second
        // time.
        detail.flipView!!.goToPreviousPage()
        AppDriver.idle()
        val adPage = detail.flipView!!.currentView as AdItemView
        detail.next()
        assertTrue(AppDriver.waitUntil { "$adId:impression" in ads.impressions })
        // The predicate never holds, so this only waits two seconds for a late duplicate
        // impression before counting.
        AppDriver.waitUntil(2_000) { false }
        // Only this ad's events are counted, and they must be a single impression.
        assertEquals(listOf("$adId:impression"), ads.impressions.filter { it.startsWith("$adId:") })

        adPage.performClick()
        // One tap gives exactly one click for this ad.
        assertTrue(AppDriver.waitUntil { ads.clicks == listOf(adId) })
        // The start may be recorded on the activity or on the application.
        val opened = shadowOf(detail).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals("https://shop.example/harbour-cruises", opened.getStringExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL))
    }

    @Test
    fun aMeteredArticlePastTheFreeOnesIsRoadBlockedUntilATapLeadsToSignIn() {
        val detail = open("business-1", "topic/business")
        assertTrue(AppDriver.waitUntil { detail.flipView?.currentView is WebDetailView })
        // A counted read shows the meter.
        assertEquals("You have read 1 of 2 free articles this month from The Ledger", ShadowToast.getTextOfLatestToast())
        detail.next()
        assertEquals("business-2", detail.currentItem.id)
        // The second article is still free, so its page has no road block.
        assertTrue(detail.flipView!!.currentView!!.findViewById<RoadBlock>(R.id.road_block) == null)

        // The Ledger gives two free articles a month: the third is blocked.
        detail.next()
        assertEquals("business-3", detail.currentItem.id)
        val block = detail.flipView!!.currentView!!.findViewById<RoadBlock>(R.id.road_block)
        // The block repeats the meter at its limit.
        assertTrue("You have read 2 of 2 free articles this month from The Ledger" in AppDriver.texts(block))

        // An article read before in the period stays free.
        detail.flipView!!.goToPreviousPage()
        AppDriver.idle()
        assertEquals("business-2", detail.currentItem.id)
        assertTrue(detail.flipView!!.currentView!!.findViewById<RoadBlock>(R.id.road_block) == null)
        // Forward again to business-3, whose block was captured on the first visit.
        detail.next()

        // Tapping the captured block's button must start ServiceLoginActivity for the ledger
        // service.
        block.findViewById<android.view.View>(R.id.road_block_button).performClick()
        val opened = shadowOf(detail).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(ServiceLoginActivity::class.java.name, opened.component!!.className)
        assertEquals("ledger", opened.getStringExtra("service"))
    }

    @Test
    fun aVideoStoryAmongThePagesPlaysFromItsPlayButton() {
        // Adds a video item to the technology section; the test expects it just before
        // technology-1.
        StandIn.publish("topic/technology", "video-1", "video", "Robots learn to juggle", "https://video.example/juggle.mp4")
        val detail = open("technology-1", "topic/technology")
        assertTrue(AppDriver.waitUntil { detail.flipView?.currentView is WebDetailView })
        detail.flipView!!.goToPreviousPage()
        AppDriver.idle()
        // Flipping back from technology-1 must land on a VideoDetailView with the published title.
        val page = detail.flipView!!.currentView as VideoDetailView
        assertTrue("Robots learn to juggle" in AppDriver.texts(page))

        page.findViewById<android.view.View>(R.id.video_play_button).performClick()
        // The play button starts VideoActivity, which follow turns into a live activity.
        val player = AppDriver.follow(detail) as VideoActivity
        // The player's VideoView must hold the item's video URL.
        assertEquals("https://video.example/juggle.mp4", shadowOf(player.findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString)
    }
}
