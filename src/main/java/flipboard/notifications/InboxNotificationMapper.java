package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

/**
 * Builds an inbox-style notification with one line per row.
 */
class InboxNotificationMapper implements e.b.d.f_2<d.k.d.f_2<Bitmap>, Notification> {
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
    public Notification apply(d.k.d.f_2<Bitmap> largeIcon) {
        this.builder.c(this.owner.title);
        this.builder.a(this.intent);
        this.builder.b(this.context.getString(flipboard.app.R.string.flipboard_app_title));
        // Uses the last row, the newest message, so rows must hold at least one entry.
        this.builder.e(this.owner.rows[this.owner.rows.length - 1]);
        this.builder.e(flipboard.app.R.drawable.flipboard_status_bar);
        this.builder.b(ContextCompat.a(this.context, flipboard.app.R.color.brand_red));
        this.builder.setLargeIcon(largeIcon.a());
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Rows are added in list order, oldest first.
        for (String row : this.owner.rows) {
            style.a(row);
        }
        this.builder.setStyle(style);
        Notification notification = this.builder.a();
        // 16 is Notification.FLAG_AUTO_CANCEL, which removes the notification when it is tapped.
        notification.flags |= 16;
        return notification;
    }
}
