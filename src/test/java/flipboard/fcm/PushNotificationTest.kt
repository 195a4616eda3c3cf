/*
 * Feeds data messages straight into FlipboardFcmMessagingService and reads what was posted through
 * Robolectric's shadow NotificationManager. Each push builds a fresh service and then waits a
 * fixed time, so a check made right after a push sees its outcome. The three tests cover display
 * and opening of a targeted push, dropping pushes meant for another user id, and the merging of
 * follow notices until the notification is dismissed.
 */
package flipboard.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import flipboard.activities.SectionActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import flipboard.testing.HomeViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages shown as notifications, opened, and dismissed. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /**
     * A getter, so the application is looked up anew on each use rather than captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The push service gets a data message, as Firebase delivers it. */
    private fun push(vararg data: Pair<String, String>) {
        // A new service instance is set up for every message.
        Robolectric.setupService(FlipboardFcmMessagingService::class.java)
                .onMessageReceived(RemoteMessage.Builder("1234@fcm.googleapis.com").setData(mapOf(*data)).build())
        // The condition never holds, so this returns only after the whole limit of 1000 has
        // passed; its result is ignored, and it serves purely as a pause.
        AppDriver.waitUntil(1000) { false }
    }

    /**
     * Builds a follow push for uid 1001, Rita's id here, whose "group" JSON names the follower;
     * callers spread the array into push with *.
     */
    private fun followedBy(name: String, userid: String) = arrayOf("uid" to "1001", "alert" to "$name followed you",
            "group" to """{"type":"followedYou","actor":{"name":"$name","userid":"$userid"}}""")

    private fun shown(): List<Notification> = notifications.allNotifications
    /**
     * Both readers give null when the extra is absent.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun pushForTheSignedInUserIsShownAndOpensItsTarget() {
        HomeViews.signIn("rita", "reader123")
        FlipboardManager.instance.onFirstRunComplete()

        // The actionURL is the target the notification opens; its path after "showsection/"
        // becomes the section id checked below.
        push("uid" to "1001", "title" to "Science today", "alert" to "Comets are back", "actionURL" to "flipboard://showsection/topic/science")

        assertTrue(AppDriver.waitUntil { shown().size == 1 })
        val notification = shown().single()
        assertEquals("Science today", notification.title())
        assertEquals("Comets are back", notification.text())

        // The user taps it: the app's launch screen under the link's handler, which opens the section.
        val intents = shadowOf(notification.contentIntent).savedIntents
        // The pending intent can hold several intents; the last one is started here.
        val screen = AppDriver.start(intents.last())
        assertEquals(SectionActivity::class.java, screen.javaClass)
        assertEquals("topic/science", screen.intent.getStringExtra("extra_section_id"))
    }

    @Test
    fun pushForAnotherUserIsDroppedUnlessItIgnoresTheUser() {
        HomeViews.signIn("rita", "reader123")

        // Uid 1002 is not the signed-in user's 1001, so the push is dropped.
        push("uid" to "1002", "alert" to "Not for Rita")
        // The right uid with an empty alert is dropped too; both are checked at once, because push
        // already waited.
        push("uid" to "1001", "alert" to "")
        assertTrue(shown().isEmpty())

        // With ignoreUid set to "TRUE", the mismatched uid no longer matters.
        push("uid" to "1002", "ignoreUid" to "TRUE", "alert" to "For everyone")
        // Only this push appears; the two dropped earlier stay absent.
        assertTrue(AppDriver.waitUntil { shown().map { it.text() } == listOf("For everyone") })
    }

    @Test
    fun followsAreGroupedUntilTheNotificationIsDismissed() {
        HomeViews.signIn("rita", "reader123")

        push(*followedBy("Ann", "2001"))
        push(*followedBy("Bob", "2002"))

        // Two follow pushes merge into a single notification whose title names both followers:
        // "Ann and Bob followed you".
        assertTrue(AppDriver.waitUntil { shown().singleOrNull()?.title() == "Ann and Bob followed you" })

        // The user swipes it away: its delete intent reaches the app.
        val dismissed = shown().single()
        // Sending the delete intent acts as the user's swipe; once the app handles it, the
        // notification is gone.
        dismissed.deleteIntent.send()
        AppDriver.idle()
        assertTrue(shown().isEmpty())

        push(*followedBy("Cid", "2003"))
        // After the dismissal the grouping starts over, so the title names Cid alone.
        assertTrue(AppDriver.waitUntil { shown().singleOrNull()?.title() == "Cid followed you" })
    }
}
