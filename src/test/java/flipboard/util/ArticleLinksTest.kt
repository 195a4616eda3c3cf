/*
 * Tests what the article's web view does with a tapped link. openArticle opens an item's detail
 * view and waits for its page to load. tap then hands a URL straight to the web view's client, as
 * a tap on a link does. Each test installs its app before opening the article, then checks the
 * client's answer and any activity it started.
 */
package flipboard.util

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import flipboard.activities.DetailActivity
import flipboard.gui.item.WebDetailView
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links tapped inside an article's web view. */
@RunWith(RobolectricTestRunner::class)
class ArticleLinksTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The article open in its detail view, loaded; the link taps reach its web view's client. */
    private fun openArticle(): Pair<DetailActivity, WebDetailView> {
        // Adds the section to the user's sections before the detail view opens on an item that
        // belongs to it.
        FlipboardManager.instance.user.getOrCreateSection("topic/technology", "topic", null, "flipboard", null, false)
        val detail = AppDriver.start(IntentFactory.createItemIntent(app, "technology-1", "topic/technology", true, "feed")) as DetailActivity
        // A non-null lastLoadedUrl means the page's web view has been asked to load, so the client
        // is in place for taps.
        assertTrue(AppDriver.waitUntil { (detail.flipView?.currentView as WebDetailView?)?.webView?.let { shadowOf(it).lastLoadedUrl } != null })
        return detail to detail.flipView!!.currentView as WebDetailView
    }

    /** An app on the device that views links of this scheme (and host). */
    private fun installApp(name: String, scheme: String, host: String? = null) {
        val component = ComponentName(name, "$name.View")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
            // With no host, the filter matches every link of the scheme; with a host, only links
            // to that host, on any port.
            host?.let { addDataAuthority(it, null) }
        })
    }

    /**
     * True means the app took the link away from the web view; false means the web view loads it
     * itself.
     */
    private fun tap(page: WebDetailView, url: String) = shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, url)

    @Test
    fun aMailLinkOpensTheMailApp() {
        installApp("mail.app", "mailto")
        val (detail, page) = openArticle()

        assertTrue(tap(page, "mailto:editor@news.example"))

        // The started intent is recorded on whichever context started it, so both are checked.
        val opened = shadowOf(detail).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("mailto:editor@news.example", opened.dataString)
    }

    @Test
    fun aVideoLinkOpensTheVideoAndAPlainLinkStaysInTheWebView() {
        installApp("video.app", "https", "www.youtube.com")
        val (detail, page) = openArticle()

        assertTrue(tap(page, "https://www.youtube.com/watch?v=abc123"))
        val video = shadowOf(detail).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("https://www.youtube.com/watch?v=abc123", video.dataString)

        // A plain link returns false and starts nothing, so no intent is recorded on either
        // context.
        assertFalse(tap(page, "https://news.example/technology/2"))
        assertNull(shadowOf(detail).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
    }
}
