package app.purchase

import flipboard.activities.DetailActivity
import flipboard.gui.item.WebDetailView
import flipboard.gui.section.SectionNavigator
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Product links that the config sends through the purchase-path SDK (a stand-in that offers no path). */
@RunWith(RobolectricTestRunner::class)
class PurchaseLinksTest {

    /** A product story's link asks the purchase path; with none offered the story opens as any article. */
    @Test
    fun aProductLinkWithoutAPurchasePathOpensAsAnArticle() {
        StandIn.publish("topic/technology", "shop-1", "post", "Paper lanterns, hand made", "https://shop.example/lanterns")

        val app = RuntimeEnvironment.getApplication()
        SectionNavigator.forSectionId("topic/technology").openSection(app, "test")
        val feed = AppDriver.start(shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Paper lanterns, hand made" in AppDriver.texts(feed) })
        assertTrue(ButtonUrlOpener.isButtonUrl("https://shop.example/lanterns"))

        AppDriver.tapText(feed.window.decorView, "Paper lanterns, hand made")

        val detail = AppDriver.follow(feed) as DetailActivity
        assertTrue(AppDriver.waitUntil {
            (detail.flipView?.currentView as WebDetailView?)?.webView?.let { shadowOf(it).lastLoadedUrl } == "https://shop.example/lanterns"
        })
    }
}
