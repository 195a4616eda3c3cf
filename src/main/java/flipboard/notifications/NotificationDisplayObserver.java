/*
 * Subscriber at the end of every notification stream: for each built Notification it makes sure
 * the target channel exists on API 26 and up, then posts it under the owner's id. Failures while
 * posting are sent to the crash reporter rather than thrown.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.CrashReporter;

class NotificationDisplayObserver extends ObserverAdapter<Notification> {
    final FlipboardNotification notification;
    final Context context;
    final String channelId;

    NotificationDisplayObserver(FlipboardNotification notification, Context context, String channelId) {
        this.notification = notification;
        this.context = context;
        this.channelId = channelId;
    }

    @Override
    public void onNext(Notification result) {
        // A null item is skipped and nothing is posted.
        if (result != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                if (notificationManager != null) {
                    // The channel is created only when missing, so its name and importance are set
                    // at first use.
                    if (notificationManager.getNotificationChannel(channelId) == null) {
                        NotificationChannel notificationChannel;
                        // breaking_news gets a higher importance value, 4, than the general
                        // channel's 2, plus its own name.
                        if (channelId.equals("breaking_news")) {
                            notificationChannel = new NotificationChannel(channelId,
                                    context.getString(flipboard.app.R.string.notification_channel_breaking_news), 4);
                        } else {
                            notificationChannel = new NotificationChannel(channelId,
                                    context.getString(flipboard.app.R.string.flipboard_app_title), 2);
                        }
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(ContextCompat.getColor(context, flipboard.app.R.color.brand_red));
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                } else {
                    // Without a manager the channel cannot be checked; this is reported, and the
                    // notify step below is skipped as well.
                    CrashReporter.reportCrash(new RuntimeException("NotificationManager was null trying to show a notification with channel"), null);
                }
            }
            if (notificationManager != null) {
                try {
                    // The owner's id decides replacement: a group id the dispatcher reuses updates
                    // the notification already shown.
                    notificationManager.notify(notification.id, result);
                } catch (SecurityException e) {
                    // A SecurityException is reported with the notification's text form; any other
                    // exception also names its class.
                    CrashReporter.reportCrash(new RuntimeException(e), result.toString());
                } catch (Exception e2) {
                    CrashReporter.reportCrash(new RuntimeException(e2), "notification class: " + result.getClass().getSimpleName() + ", " + result.toString());
                }
            }
        }
    }
}
