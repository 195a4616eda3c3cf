/*
 * Tests DetailActivity opened from item intents. It covers the page loaded, the toolbar actions,
 * flipping and over-scrolling to the next item, section links inside an article, image-only links,
 * and an item the section lacks. open first makes sure the section exists on the user, so the
 * activity finds the section but must still load its items. The helpers read the current
 * WebDetailView from the flip view and the last URL its WebView loaded through the shadow. They
 * give null until a page shows, which is why the tests poll with waitUntil.
 */
package flipboard.activities

import android.Manifest
import android.view.View
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import flipboard.app.R
import android.widget.TextView
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.item.WebDetailView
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

/** Reading an item in the detail view, from the intent that opens it. */
@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    /** Opens the item as a tap on it in its section's feed does; the section's items are not loaded yet. */
    private fun open(itemId: String, sectionId: String = "topic/technology"): DetailActivity {
        // The section is created without items.
        FlipboardManager.instance.user.getOrCreateSection(sectionId, "topic", null, "flipboard", null, false)
        val intent = IntentFactory.createItemIntent(RuntimeEnvironment.getApplication(), itemId, sectionId, true, "feed")
        return AppDriver.start(intent) as DetailActivity
    }

    /**
     * Null when there is no flip view or no current page; the cast throws if the current page is
     * another view type.
     */
    private fun page(detail: DetailActivity) = detail.flipView?.currentView as WebDetailView?

    private fun shownUrl(detail: DetailActivity) = page(detail)?.webView?.let { shadowOf(it).lastLoadedUrl }

    private fun menuIds(detail: DetailActivity): List<Int> {
        val menu = page(detail)!!.findViewById<FLToolbar>(R.id.toolbar).menu
        // Returns the toolbar's item ids in menu order.
        return (0 until menu.size()).map { menu.getItem(it).itemId }
    }

    @Test
    fun readsTheItemWithItsActionsAndFlipsToTheNextOne() {
        val detail = open("technology-2")

        assertTrue(AppDriver.waitUntil { shownUrl(detail) == "https://news.example/technology/2" })
        // containsAll allows other actions alongside these two.
        assertTrue(menuIds(detail).containsAll(listOf(R.id.menu_view_on_web, R.id.menu_report)))

        // After the flip, both the loaded URL and currentItem must move to technology-3.
        detail.flipView!!.goToNextPage()
        assertTrue(AppDriver.waitUntil { shownUrl(detail) == "https://news.example/technology/3" })
        assertEquals("technology-3", detail.currentItem.id)
    }

    @Test
    fun tappingAnItemInItsFeedOpensIt() {
        val detail = AppDriver.openStory("topic/technology", "A quieter keyboard for open offices") as DetailActivity
        assertTrue(AppDriver.waitUntil { shownUrl(detail) == "https://news.example/technology/2" })
    }

    @Test
    fun overScrollingTheBottomOfAnArticleMovesToTheNextOne() {
        val detail = open("technology-1")
        assertTrue(AppDriver.waitUntil { shownUrl(detail) == "https://news.example/technology/1" })

        val webView = page(detail)!!.webView
        // Four clamped scrolls are not enough; the fifth in a row moves on.
        repeat(4) { webView.overScrollListener!!.onOverScrolled(0, 900, false, true) }
        // idle drains pending work, so an early move after four scrolls would already show here.
        AppDriver.idle()
        assertEquals("technology-1", detail.currentItem.id)
        // The fifth clamped over-scroll in a row is the one that must move on.
        webView.overScrollListener!!.onOverScrolled(0, 900, false, true)

        assertTrue(AppDriver.waitUntil { detail.currentItem.id == "technology-2" && shownUrl(detail) == "https://news.example/technology/2" })
    }

    @Test
    fun aSectionLinkInTheArticleOpensThatSection() {
        val detail = open("technology-1")
        assertTrue(AppDriver.waitUntil { shownUrl(detail) != null })
        val webView = page(detail)!!.webView

        // True means the WebView does not load the link itself. The encoded id topic%2Fscience
        // must reach the section screen decoded as topic/science.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "flipboard://showsection/topic%2Fscience"))

        // The start may be recorded on the activity or on the application, so both shadows are
        // tried.
        val opened = shadowOf(detail).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, opened.component!!.className)
        assertEquals("topic/science", opened.getStringExtra("extra_section_id"))
    }

    @Test
    fun anImageLinkShowsTheImageAloneWithItsSaveAction() {
        val app = RuntimeEnvironment.getApplication()
        // Write permission is held before the save action is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        FlipboardManager.instance.user.getOrCreateSection("topic/technology", "topic", null, "flipboard", null, false)
        // As FlipboardUtils.openUrl opens a link within its section.
        val intent = IntentFactory.createDetailActivityIntent(app, "topic/technology", null, true, null)
                .putExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL, StandIn.server.baseUrl + "img/harbour.png")
        // A detail intent with an open URL that names an image shows the image alone.
        val detail = AppDriver.start(intent) as DetailActivity
        // The image is shown in a zoomable ImageViewTouch.
        assertTrue(detail.findViewById<View>(R.id.detail_image) is ImageViewTouch)
        // The image request is matched in the server log as GET with the path.
        assertTrue(AppDriver.waitUntil { "GET /img/harbour.png" in StandIn.server.requests })

        // performIdentifierAction runs the save item as if it were tapped.
        detail.findViewById<FLToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_save_image, 0)
        // Saving shows its progress while the image downloads again.
        assertTrue(AppDriver.waitUntil { detail.supportFragmentManager.findFragmentByTag("saving_image") != null })
    }

    @Test
    fun anItemTheSectionNoLongerHoldsEndsOnNoContent() {
        // technology-404 is not among the section's items.
        val detail = open("technology-404")

        assertTrue(AppDriver.waitUntil { detail.getString(R.string.toc_no_items_error_msg) in AppDriver.texts(detail) })
        assertEquals(null, detail.flipView)
        // Exactly one updateFeed request: the missing item leads to a single feed refresh and no
        // retry.
        assertEquals(1, StandIn.server.requests.count { it.startsWith("POST /v1/users/updateFeed") })
        // No flip view is built and the loading view stays visible behind the no-items message.
        assertEquals(View.VISIBLE, detail.loadingView!!.visibility)
    }
}
