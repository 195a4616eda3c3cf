package flipboard.receivers

import android.app.Activity
import android.app.AlarmManager
import app.ui.ActivityLifecycleTracker
import android.app.NotificationManager
import flipboard.activities.TopicPickerActivity
import flipboard.service.FlipboardManager
import flipboard.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reminder of an unfinished first launch. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchReminderReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The app started during a first launch scheduled the reminder alarm; it goes off while the app is in the background. */
    private fun fireReminder() {
        // The tracker is app-wide and outlives the apps of earlier tests: none of their screens is started now.
        val screen = Robolectric.buildActivity(Activity::class.java).get()
        while (ActivityLifecycleTracker.isInForeground) ActivityLifecycleTracker.onActivityStopped(screen)
        assertTrue(AppDriver.waitUntil { alarms.peekNextScheduledAlarm() != null })
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        AppDriver.idle()
    }

    @Test
    fun reminderOpensTheFirstLaunch() {
        fireReminder()
        val shown = AppDriver.waitUntil { notifications.allNotifications.isNotEmpty() }
        assertTrue("used ${FlipboardManager.instance.user.hasUsedApp()}, alarms ${alarms.scheduledAlarms.size}", shown)
        val reminder = notifications.getNotification(4)
        assertEquals("Your home is waiting", shadowOf(reminder).contentTitle)
        // The count is stored just after the notification is shown.
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.sharedPreferences.getInt("pref_times_first_launch_reminder_shown", 0) == 1 })

        val opened = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(1, opened.getIntExtra("extra_first_launch_start_page", 0))
        assertEquals(TopicPickerActivity::class.java, AppDriver.start(opened).javaClass)
    }

    @Test
    fun reminderStopsAfterTheMaximumAndCancelsItsAlarm() {
        FlipboardManager.instance.sharedPreferences.edit().putInt("pref_times_first_launch_reminder_shown", 3).commit()
        fireReminder()

        assertTrue(AppDriver.waitUntil { alarms.scheduledAlarms.isEmpty() })
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
