/*
 * Schedules the first-launch reminder alarm from config. The configured initial delay and repeat
 * interval, both in seconds, drive an AlarmManager broadcast to FirstLaunchReminderReceiver that
 * carries the reminder action; afterwards a schedule event is tracked.
 */
package flipboard.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

final class ScheduleReminderRunnable implements Runnable {
    @Override
    public void run() {
        ConfigSetting setting = FlipboardManager.getInstance().refreshConfig();
        // Config values are seconds; for example 3600 becomes 3,600,000 ms.
        long initialDelay = setting.getFirstRunNotificationInitialDelay() * 1000L;
        long delay = setting.getFirstRunNotificationRepeatDelay() * 1000L;

        Intent i = new Intent(FlipboardManager.getInstance().getAppContext(), FirstLaunchReminderReceiver.class);
        i.putExtra("extra_alarm_action", "action_alarm_reminder");

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this request code and builds
        // a fresh one with the extra above. ReminderAlarmRunnable uses the same request code to
        // cancel it.
        PendingIntent pi = PendingIntent.getBroadcast(FlipboardManager.getInstance().getAppContext(), 270101, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) FlipboardManager.getInstance().getAppContext().getSystemService(Context.ALARM_SERVICE);
        // A positive repeat delay gives an inexact repeating alarm, while zero or less gives a
        // single alarm. ELAPSED_REALTIME does not wake the device, so a due alarm waits until it
        // is awake.
        if (delay > 0) {
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, delay, pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelay, pi);
        }
        FirstLaunchReminderReceiver.trackEvent(UsageEvent.EventAction.schedule_notification);
    }
}
