/*
 * Final step of SmallImageNotification's stream: fills the builder with tap intent, icons,
 * timestamp and texts, attaches a big-text style so long text can expand, and returns the built
 * Notification.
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

class TextStyleNotificationMapper implements Function<Optional<Bitmap>, Notification> {
    final SmallImageNotification owner;
    final NotificationCompat.Builder builder;
    final PendingIntent intent;
    final Context context;

    TextStyleNotificationMapper(SmallImageNotification owner, NotificationCompat.Builder builder, PendingIntent pendingIntent, Context context) {
        this.owner = owner;
        this.builder = builder;
        this.intent = pendingIntent;
        this.context = context;
    }

    @Override
    public Notification apply(Optional<Bitmap> largeIcon) {
        this.builder.setContentIntent(this.intent);
        this.builder.setSmallIcon(flipboard.app.R.drawable.flipboard_status_bar);
        this.builder.setColor(ContextCompat.getColor(this.context, flipboard.app.R.color.brand_red));
        // An empty Optional passes null, leaving no large icon.
        this.builder.setLargeIcon(largeIcon.get());
        // Seconds to milliseconds, e.g. 1500000000 gives 1500000000000; 0 or less means the post
        // time is now.
        long when = this.owner.dateSent > 0 ? 1000 * this.owner.dateSent : System.currentTimeMillis();
        this.builder.setWhen(when);
        this.builder.setContentTitle(this.owner.title);
        this.builder.setContentText((CharSequence) this.owner.text);
        // The style attaches itself to the builder in its constructor, so its unused result still
        // sets the expanded text.
        new NotificationCompat.BigTextStyle(this.builder).bigText(this.owner.text);
        this.builder.setTicker(this.owner.text);
        Notification notification = this.builder.build();
        notification.flags |= 16;
        return notification;
    }
}
