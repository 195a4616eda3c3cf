/*
 * Builds a fixed, local reminder notification that reopens the first-launch flow. Title, text and
 * big picture all come from app resources and no image is downloaded, so buildNotification returns
 * its one result at once in a single-item Observable. Tapping it starts the first-launch intent
 * with extras naming the start page, the reminder as source and this notification's id.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import flipboard.util.IntentFactory;
import io.reactivex.Observable;

public class FirstLaunchReminderNotification extends FlipboardNotification {
    public FirstLaunchReminderNotification() {
        // Fixed id 4: showing the reminder again replaces the earlier one, and the same id serves
        // as the PendingIntent request code.
        super(4);
    }

    @Override
    protected Observable<Notification> buildNotification(Context context, String channelID) {
        String messageText = context.getResources().getString(flipboard.app.R.string.first_launch_reminder_message);
        String messageTitle = context.getResources().getString(flipboard.app.R.string.first_launch_reminder_title);
        Intent intent = IntentFactory.createFirstLaunchIntent(context);
        intent.putExtra("extra_first_launch_start_page", 1);
        intent.putExtra("extra_from_reminder_notification", true);
        intent.putExtra("extra_notification_id", getId());
        // The request code is the notification id, which keeps this intent apart from those of
        // other notifications; the flag value is the same one createPendingIntent passes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getId(), intent, 268435456);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(flipboard.app.R.drawable.flipboard_status_bar);
        builder.setColor(ContextCompat.getColor(context, flipboard.app.R.color.brand_red));
        builder.setContentTitle(messageTitle);
        builder.setContentText(messageText);
        builder.setAutoCancel(true);
        // The color argument is used as given, with the light on for 800 ms and off for 1200 ms.
        builder.setLights(-1, 800, 1200);
        // Constructing the style with the builder attaches it, so the big picture and summary text
        // appear without a separate setStyle call.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
        style.bigPicture(BitmapFactory.decodeResource(context.getResources(), flipboard.app.R.drawable.first_launch_reminder));
        style.setSummaryText(messageText);
        builder.setTicker(messageText);
        Notification notification = builder.build();
        notification.flags |= 16;
        return Observable.just(notification);
    }
}
