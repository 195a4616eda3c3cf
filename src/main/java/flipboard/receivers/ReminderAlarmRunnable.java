/*
 * Handles a reminder alarm broadcast for FirstLaunchReminderReceiver. When the intent carries the
 * reminder action, it refreshes config and then does one of two things. It either shows the
 * first-launch reminder notification and raises a persisted show counter, or it cancels the alarm.
 * A reminder is shown only while the counter is below the configured maximum, the user has never
 * used the app and the app is not in the foreground.
 */
package flipboard.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.ui.ActivityLifecycleTracker;
import flipboard.model.ConfigSetting;
import flipboard.notifications.FirstLaunchReminderNotification;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

class ReminderAlarmRunnable implements Runnable {
    final FirstLaunchReminderReceiver receiver;
    final Intent i;
    final Context context;
    ReminderAlarmRunnable(FirstLaunchReminderReceiver receiver, Intent i, Context context) {
        this.receiver = receiver;
        this.i = i;
        this.context = context;
    }
    @Override
    public void run() {
        // Intents without this extra are ignored; only the "action_alarm_reminder" value is acted
        // on.
        String alarmAction = i.getStringExtra("extra_alarm_action");
        if (alarmAction != null) {
            ConfigSetting c = FlipboardManager.getInstance().refreshConfig();
            boolean launched = ActivityLifecycleTracker.INSTANCE.isInForeground();
            boolean preusage = FlipboardManager.getInstance().getUser().hasUsedApp();
            if (alarmAction.equals("action_alarm_reminder")) {
                int timesShown = FlipboardManager.getInstance().getSharedPreferences().getInt("pref_times_first_launch_reminder_shown", 0);
                // Example: with a maximum of 3, reminders are shown at counts 0, 1 and 2, and the
                // alarm after the third one finds 3 < 3 false and cancels.
                boolean stillRelaunching = timesShown < c.getFirstRunNotificationMaxTimes();
                if (stillRelaunching && !preusage && !launched) {
                    FirstLaunchReminderReceiver.trackEvent(UsageEvent.EventAction.trigger_notification);
                    new FirstLaunchReminderNotification().show(context, "general_flipboard");
                    // The prefix increment stores the new count (0 becomes 1), so the next alarm
                    // reads the updated value.
                    FlipboardManager.getInstance().getSharedPreferences().edit().putInt("pref_times_first_launch_reminder_shown", ++timesShown).apply();
                } else {
                    // Reminder no longer needed: cancel the scheduled alarm
                    PendingIntent pi = PendingIntent.getBroadcast(FlipboardManager.getInstance().getAppContext(), 270101, i, PendingIntent.FLAG_CANCEL_CURRENT);
                    // The PendingIntent above uses the same request code as
                    // ScheduleReminderRunnable and targets the same receiver, so cancel finds the
                    // scheduled alarm.
                    AlarmManager am = (AlarmManager) FlipboardManager.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                }
            }
        }
    }

}
