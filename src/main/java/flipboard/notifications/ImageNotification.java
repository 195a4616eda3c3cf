/*
 * Notification with a large picture. buildNotification loads imageUrl at a requested 768 by 380
 * pixels, gives up after 30 seconds, replaces any error with the shared fallback, and lets
 * ImageNotificationMapper build the final Notification from whatever bitmap arrives.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.util.ImageManager;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ImageNotification extends FlipboardNotification {
    private final String actionUrl;
    private final Bundle extras;
    /**
     * Send time in seconds; the mapper multiplies it by 1000 and uses the current time when it is
     * 0 or less.
     */
    final long dateSent;
    private final String imageUrl;
    final String text;
    String title;

    public ImageNotification(int id, String title, String text, String actionUrl, String imageUrl, long dateSent, Bundle extras) {
        super(id);
        this.title = title;
        this.text = text;
        this.actionUrl = actionUrl;
        this.imageUrl = imageUrl;
        this.dateSent = dateSent;
        this.extras = extras;
    }

    @Override
    protected Observable<Notification> buildNotification(Context context, String channelID) {
        // The tap intent and builder are created before the download starts and handed to the
        // mapper, which only fills them in.
        PendingIntent entryPendingIntent = createPendingIntent(context, this.actionUrl, this.extras);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        return ImageManager.createLoader(context)
                .load(this.imageUrl).observeBitmap(768, 380)
                .timeout(30, TimeUnit.SECONDS)
                .onErrorReturn(bitmapErrorFallback)
                .map(new ImageNotificationMapper(this, builder, entryPendingIntent, context));
    }
}
