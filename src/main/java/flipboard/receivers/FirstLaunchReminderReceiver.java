package flipboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

/**
 * The alarm of the first-launch reminder: scheduled on a first launch, it shows the reminder
 * notification while the app has not been used, at most as often as the config allows, and
 * cancels itself after that.
 */
public class FirstLaunchReminderReceiver extends BroadcastReceiver {

    /** Schedules the reminder alarm (again), with the delays of the config. */
    public static void scheduleReminder() {
        FlipboardManager.getInstance().runAsync(new ScheduleReminderRunnable());
    }

    static void trackEvent(UsageEvent.EventAction action) {
        UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "first_launch_reminder")
                .submit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardManager.getInstance().runAsync(new ReminderAlarmRunnable(this, intent, context.getApplicationContext()));
    }
}
