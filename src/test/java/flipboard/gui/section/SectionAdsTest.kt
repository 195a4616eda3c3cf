package flipboard.gui.section

import android.app.Activity
import android.view.KeyEvent
import android.widget.EditText
import flipboard.activities.DetailActivity
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.section.item.AdItemView
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import flipboard.testing.StandIn
import flipboard.testing.click
import flipboard.testing.dialog
import flipboard.testing.installInternalApp
import flipboard.testing.openSettings
import flipboard.testing.tap
import flipboard.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.api.adState

/** The ads that the app's ad server (the stand-in, through `adserver_baseurl`) places in a section's feed. */
@RunWith(RobolectricTestRunner::class)
class SectionAdsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun openSection(sectionId: String): FlipView {
        // The stand-in ad server, unless the test chose one in the ads settings.
        val prefs = FlipboardManager.instance.sharedPreferences
        if (!prefs.contains("adserver_baseurl")) prefs.edit().putString("adserver_baseurl", StandIn.server.baseUrl).commit()
        SectionNavigator.forSectionId(sectionId).openSection(app, "test")
        return AppDriver.start(shadowOf(app).nextStartedActivity).findViewById(R.id.section_flip_view)
    }

    private fun FlipView.pageTexts(): List<String> = currentView?.let { AppDriver.texts(it) } ?: emptyList()

    private fun FlipView.flip(key: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        AppDriver.idle()
    }

    private fun FlipView.adView(): AdItemView? = currentView?.let { page -> AppDriver.views(page).firstOrNull { it is AdItemView } as AdItemView? }

    /** A full-page ad comes once the set number of pages is shown; its impression is called once; a tap calls its click URL and opens its page. */
    @Test
    fun aFullPageAdComesAfterTheSetPagesReportsItsImpressionOnceAndOpensOnATap() {
        val flip = openSection("topic/world")
        assertTrue(AppDriver.waitUntil { "World report 1: the museum reopens" in flip.pageTexts() })
        assertTrue(AppDriver.waitUntil(40_000) { flip.flip(KeyEvent.KEYCODE_DPAD_DOWN); flip.adView() != null })
        val ads = StandIn.server.adState
        val adId = ads.served.keys.first()
        assertEquals("harbour-cruises-1", adId)
        // The campaign's three pages before it (min_pages_before_shown), and the first page too.
        assertTrue("ad on page ${flip.currentPageIndex}", flip.currentPageIndex >= 4)

        // On past it, back onto it and on again: one impression.
        flip.flip(KeyEvent.KEYCODE_DPAD_DOWN)
        flip.flip(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(flip.adView() != null)
        flip.flip(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(AppDriver.waitUntil { ads.impressions.isNotEmpty() })
        AppDriver.waitUntil(2_000) { false }
        assertEquals(listOf("$adId:impression"), ads.impressions.filter { it.startsWith("$adId:") })

        flip.flip(KeyEvent.KEYCODE_DPAD_UP)
        flip.adView()!!.performClick()
        assertTrue(AppDriver.waitUntil { ads.clicks == listOf(adId) })
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, opened.component?.className)
        assertEquals("https://shop.example/harbour-cruises", opened.getStringExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL))
    }

    /** Types the text into the settings dialog's field and taps the button. */
    private fun enter(text: String, button: String) = dialog().apply { findViewById<EditText>(R.id.edit_text).setText(text) }.click(button)

    /**
     * The ad server and the ad override chosen in the ads settings (page 8), the order override
     * of the ads partner page (9, as its long-press opener starts it) and the budgeting switch travel
     * with the ad query; the ad named (one of items) is placed among the feed's stories and reports
     * its impression once, and its click when its story is tapped.
     */
    @Test
    fun theAdSettingsOverridesAndBudgetingSwitchReachTheAdServer() {
        installInternalApp()
        val settings = openSettings(0)
        settings.tap("pref_key_ads")
        val ads = AppDriver.follow(settings)
        ads.tap("adserver_baseurl")
        dialog().click("Custom\u2026")
        enter(StandIn.server.baseUrl, "Add")
        dialog().click(StandIn.server.baseUrl)
        dialog().click("Done")
        dialog().click("Later")
        ads.tap("ad_override")
        enter("night-trains", "Confirm")
        openSettings(9).tap("order_override")
        enter("autumn", "Confirm")
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("disable_ad_budgeting", true).commit()

        val flip = openSection("topic/world")
        assertTrue(AppDriver.waitUntil(40_000) { flip.flip(KeyEvent.KEYCODE_DPAD_DOWN); "Night trains: wake up in another city" in flip.pageTexts() })
        val query = StandIn.server.adState.queries.first()
        assertEquals(listOf("night-trains"), query["ad_override"])
        assertEquals(listOf("autumn"), query["order_override"])
        assertEquals(listOf("true"), query["disable_budgeting"])
        flip.flip(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(AppDriver.waitUntil { StandIn.server.adState.impressions == listOf("night-trains-1:impression") })

        // A tap on the ad's story reports the click and opens its page.
        flip.flip(KeyEvent.KEYCODE_DPAD_UP)
        HomeViews.tap("Night trains: wake up in another city")
        assertTrue(AppDriver.waitUntil { StandIn.server.adState.clicks == listOf("night-trains-1") })
        assertEquals("https://shop.example/night-trains", shadowOf(app).nextStartedActivity.getStringExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL))
    }

    /**
     * A sponsored collection from the ad server comes as its stories' pages, followed by its
     * companion ad's page, which reports the companion's own impression.
     */
    @Test
    fun aSponsoredCollectionIsFollowedByItsCompanionAd() {
        FlipboardManager.instance.sharedPreferences.edit().putString("ad_override", "harbour-weekends").commit()
        val flip = openSection("topic/world")
        assertTrue(AppDriver.waitUntil(40_000) { flip.flip(KeyEvent.KEYCODE_DPAD_DOWN); "Harbour weekends: the ferry timetable" in flip.pageTexts() })
        val collectionPage = flip.currentPageIndex
        assertTrue(AppDriver.waitUntil { flip.flip(KeyEvent.KEYCODE_DPAD_DOWN); flip.adView() != null })
        assertTrue("companion on page ${flip.currentPageIndex}", flip.currentPageIndex > collectionPage)
        val companion = StandIn.server.adState.served.keys.single { it.endsWith("-companion") }
        flip.flip(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(AppDriver.waitUntil { "$companion:impression" in StandIn.server.adState.impressions })
    }

    /** A section the ad server has no campaign for gets no ad page. */
    @Test
    fun aSectionWithoutCampaignsGetsNoAdPage() {
        val flip = openSection("topic/science")
        assertTrue(AppDriver.waitUntil { "Comet dust holds surprising sugars" in flip.pageTexts() })
        repeat(6) { flip.flip(KeyEvent.KEYCODE_DPAD_DOWN); assertTrue(flip.adView() == null) }
        assertTrue(StandIn.server.adState.queries.isNotEmpty())
        assertTrue(StandIn.server.adState.served.isEmpty())
    }
}
