/*
 * Opens the home carousel straight on its notifications tab under Robolectric. It checks two
 * things: the order of follow notifications, and the relative age shown in a row. Rows are read as
 * the texts containing "is now following you", cut down to the follower's name. A row is clicked
 * through the ListView's own item-click path, so the list's listener opens the profile.
 */
package flipboard.gui.notifications

import android.widget.ListView
import flipboard.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.testing.AppDriver
import flipboard.testing.Social
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** The notifications tab lists the newest first, and a row opens its target. */
@RunWith(RobolectricTestRunner::class)
class NotificationsViewTest {

    @Test
    fun newestNotificationComesFirstAndARowOpensThatProfile() {
        Social.signIn("rita", "reader123")
        val app = RuntimeEnvironment.getApplication()
        val home = AppDriver.start(HomeCarouselActivity.createIntent(app, "test", HomeCarouselActivity.Action.Notifications()))
        // stubs/data/social.json: Sam, then Noor, then Lee started following Rita.
        val rows = { AppDriver.texts(home).filter { it.contains("is now following you") }.map { it.substringBefore(" is now") } }
        // The order is the reverse of the order the follows were made, newest first.
        assertTrue(AppDriver.waitUntil { rows() == listOf("Lee Park", "Noor Haddad", "Sam Walker") })

        val list = AppDriver.views(home.window.decorView).filterIsInstance<ListView>().first { it.id == R.id.notifications_list && it.isShown }
        // Climbs from the matching text view up to the list's direct child, because
        // getPositionForView and performItemClick need the row itself.
        val row = generateSequence(AppDriver.views(list).first { it is android.widget.TextView && it.text.startsWith("Noor Haddad is now") }) { it.parent as? android.view.View }
                .first { it.parent === list }
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))

        // The profile may be started through the activity or through the application context, so
        // both shadows are checked, the activity first.
        val noor = AppDriver.start(shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
        assertTrue(AppDriver.waitUntil { "Noor Haddad" in AppDriver.texts(noor) })
    }

    @Test
    fun aRowTellsHowLongAgoTheFollowWasMade() {
        Social.signIn("sam", "walker456")
        val home = AppDriver.start(HomeCarouselActivity.createIntent(RuntimeEnvironment.getApplication(), "test", HomeCarouselActivity.Action.Notifications()))
        // stubs/data/social.json: Rita started following Sam at 1765050000 (seconds).
        val days = ChronoUnit.DAYS.between(LocalDate.ofInstant(Instant.ofEpochSecond(1765050000), ZoneId.systemDefault()), LocalDate.now())
        // The expected label is the whole number of days from the follow's day in the system time
        // zone to today; for example, a follow three calendar days back reads "3d".
        assertTrue(AppDriver.waitUntil { "Rita Reader is now following you ${days}d" in AppDriver.texts(home) })
    }
}
