/*
 * Final step of GroupNotification's stream: turns the optional avatar bitmap and the owner's rows
 * into an inbox-style Notification, with the app title as collapsed text and the newest row as
 * ticker.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import flipboard.toolbox.rx.Optional;
import io.reactivex.functions.Function;

class InboxNotificationMapper implements Function<Optional<Bitmap>, Notification> {
    final GroupNotification owner;
    final NotificationCompat.Builder builder;
    final PendingIntent intent;
    final Context context;

    InboxNotificationMapper(GroupNotification owner, NotificationCompat.Builder builder, PendingIntent pendingIntent, Context context) {
        this.owner = owner;
        this.builder = builder;
        this.intent = pendingIntent;
        this.context = context;
    }

    @Override
    public Notification apply(Optional<Bitmap> largeIcon) {
        this.builder.setContentTitle(this.owner.title);
        this.builder.setContentIntent(this.intent);
        this.builder.setContentText(this.context.getString(flipboard.app.R.string.flipboard_app_title));
        // The dispatcher appends each new message, so the last row is the newest; this index needs
        // at least one row.
        this.builder.setTicker(this.owner.rows[this.owner.rows.length - 1]);
        this.builder.setSmallIcon(flipboard.app.R.drawable.flipboard_status_bar);
        this.builder.setColor(ContextCompat.getColor(this.context, flipboard.app.R.color.brand_red));
        // An empty Optional sets a null large icon, so text-only groups show none.
        this.builder.setLargeIcon(largeIcon.get());
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Rows are added in list order, oldest first, one line per cached message.
        for (String row : this.owner.rows) {
            style.addLine(row);
        }
        this.builder.setStyle(style);
        Notification notification = this.builder.build();
        notification.flags |= 16;
        return notification;
    }
}
