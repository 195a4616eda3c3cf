/*
 * Drives the messenger service as a partner app does. It binds with a message whose what is 1,
 * carrying the package name and library version, and sends update requests with what 3. Every
 * reply bundle is collected on the main looper into one list, in arrival order, and the fetched
 * items are read back through the feeds content provider. The tests cover a successful news fetch,
 * refused invalid arguments and a category with no feed.
 */
package flipboard.remoteservice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A partner app has feeds fetched through the messenger service, then reads their items. */
@RunWith(RobolectricTestRunner::class)
class PartnerAppsTest {

    private val replies = ArrayList<Bundle>()
    /**
     * The handler copies msg.data because the looper recycles the Message after handling;
     * returning true marks the message handled.
     */
    private val client = Messenger(Handler(Looper.getMainLooper()) { msg -> replies.add(Bundle(msg.data)); true })

    /** Binds to the service as a partner app does and registers its reply messenger. */
    private fun bind(): Messenger {
        // Calls onBind directly instead of going through the system's bind, then wraps the
        // returned binder in a Messenger.
        val binder = Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent())
        val service = Messenger(binder)
        // The what-1 message registers the reply messenger with the package name and library
        // version before any update is sent.
        service.send(Message.obtain(null, 1).apply {
            replyTo = client
            data = Bundle().apply { putString("AppPackageName", "com.partner.reader"); putString("LibraryVersion", "2") }
        })
        return service
    }

    /**
     * country defaults to US; passing null still puts the key, with a null value.
     */
    private fun update(service: Messenger, category: String, contentType: String, country: String? = "US") {
        service.send(Message.obtain(null, 3).apply {
            replyTo = client
            data = Bundle().apply {
                putString("token", "partner-token")
                putString("categoryId", category)
                putString("contentType", contentType)
                putString("language", "en")
                putString("country", country)
            }
        })
    }

    /**
     * The selection arguments go in the order category, language, region, content type; the
     * selection string itself is null.
     */
    private fun query(vararg selection: String) = RuntimeEnvironment.getApplication().contentResolver.query(
            Uri.parse("content://flipboard.remoteservice.feeds/feeditems"), null, null, arrayOf(*selection), null)!!

    @Test
    fun partnerFetchesNewsThenReadsItsStories() {
        val service = bind()

        update(service, "news", "TEXT")

        assertTrue(AppDriver.waitUntil { replies.isNotEmpty() })
        // The response key joins category, country and content type with underscores: news, US and
        // TEXT give news_US_TEXT.
        assertEquals("news_US_TEXT", replies[0].getString("responseKey"))
        assertTrue(replies[0].getBoolean("result"))
        // Once the fetch has replied, the request's timeout sends nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(FlipboardManager.instance.appConfig.feedFetchLibraryTimeoutInterval.toLong(), TimeUnit.SECONDS)
        assertTrue(replies.none { it.getString("errorMessage") == "TIMEOUT" })
        // The fetch went to the technology feed that externalLibraryFeeds.json names for news in the US.
        assertTrue(StandIn.server.requests.any { it.contains("updateFeed") && it.contains("topic%2Ftechnology") })

        val rows = query("news", "en", "US", "TEXT")
        val titles = ArrayList<String>()
        while (rows.moveToNext()) {
            titles.add(rows.getString(rows.getColumnIndex("title")))
            assertTrue(rows.getString(rows.getColumnIndex("text")).isNotEmpty())
        }
        assertTrue(titles.toString(), "Battery makers race to double phone life" in titles)
    }

    @Test
    fun invalidRequestsAreRefused() {
        val service = bind()

        update(service, "news", "VIDEO")
        // Two invalid requests: a VIDEO content type, and a missing country.
        update(service, "news", "TEXT", country = null)
        // Waits for both replies, which are then checked in the order they were sent.
        AppDriver.waitUntil { replies.size == 2 }

        assertEquals(listOf("INVALID_ARGUMENTS", "INVALID_ARGUMENTS"), replies.map { it.getString("errorMessage") })
        assertFalse(replies[0].getBoolean("result"))
        // A query needs exactly category, language, region and content type.
        assertEquals(0, query("news", "en", "US").count)
        // Lower-case text as the content type also returns no rows.
        assertEquals(0, query("news", "en", "US", "text").count)
    }

    @Test
    fun unknownCategoryRepliesWithAnError() {
        val service = bind()
        update(service, "weather", "TEXT")
        assertTrue(AppDriver.waitUntil { replies.isNotEmpty() })
        // A category with no feed mapped to it gets this error message as its reply.
        assertEquals("NO_NETWORK_CONNECTIVITY", replies[0].getString("errorMessage"))
    }
}
