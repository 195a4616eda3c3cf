/*
 * Last step of ImageNotification's stream: fills the builder with tap intent, small icon, brand
 * color, timestamp and texts, adds a big-picture style only when a usable bitmap arrived, and
 * returns the built Notification.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import io.reactivex.functions.Function;

class ImageNotificationMapper implements Function<Bitmap, Notification> {
    final ImageNotification owner;
    final NotificationCompat.Builder builder;
    final PendingIntent intent;
    final Context context;

    ImageNotificationMapper(ImageNotification owner, NotificationCompat.Builder builder, PendingIntent pendingIntent, Context context) {
        this.owner = owner;
        this.builder = builder;
        this.intent = pendingIntent;
        this.context = context;
    }

    @Override
    public Notification apply(Bitmap bitmap) {
        this.builder.setContentIntent(this.intent);
        this.builder.setSmallIcon(flipboard.app.R.drawable.flipboard_status_bar);
        this.builder.setColor(ContextCompat.getColor(this.context, flipboard.app.R.color.brand_red));
        // dateSent is in seconds, e.g. 1500000000 becomes 1500000000000 ms; 0 or below means no
        // send time, so the post time is now.
        long when = this.owner.dateSent > 0 ? 1000 * this.owner.dateSent : System.currentTimeMillis();
        this.builder.setWhen(when);
        this.builder.setContentTitle(this.owner.title);
        this.builder.setContentText((CharSequence) this.owner.text);
        // A null bitmap or BitmapErrorFallback.EMPTY gets no picture style, leaving a plain
        // title-and-text notification.
        if (bitmap != null && bitmap != BitmapErrorFallback.EMPTY) {
            // The style attaches itself to the builder through this constructor, so no setStyle
            // call is needed.
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(this.builder);
            style.bigPicture(bitmap);
            style.setSummaryText(this.owner.text);
        }
        this.builder.setTicker(this.owner.text);
        Notification notification = this.builder.build();
        notification.flags |= 16;
        return notification;
    }
}
