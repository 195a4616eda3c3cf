/*
 * Text notification with an optional square thumbnail as its large icon. buildNotification loads
 * imageUrl at 300 by 300, center-cropped, with a 30-second timeout and the shared error fallback,
 * maps it through SearchSectionHeader, and hands the result to TextStyleNotificationMapper.
 * Without a URL it goes straight to the mapper with an empty Optional.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.toolbox.rx.Optional;
import flipboard.util.ImageManager;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class SmallImageNotification extends FlipboardNotification {
    private final String actionUrl;
    private final Bundle extras;
    /**
     * Send time in seconds; the mapper converts it to milliseconds and uses the current time when
     * it is 0 or less.
     */
    final long dateSent;
    private final String imageUrl;
    final String text;
    String title;

    public SmallImageNotification(int id, String title, String text, String actionUrl, String imageUrl, long dateSent, Bundle extras) {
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
        PendingIntent entryPendingIntent = createPendingIntent(context, this.actionUrl, this.extras);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        // The null-URL branch emits one empty Optional, so the mapper still runs and the
        // notification shows no large icon.
        Observable<Optional<Bitmap>> just = imageUrl != null ?
                ImageManager.createLoader(context)
                        .load(imageUrl).centerCrop()
                        .observeBitmap(300, 300)
                        .timeout(30, TimeUnit.SECONDS)
                        .onErrorReturn(bitmapErrorFallback)
                        .map(new SearchSectionHeader(this))
                : Observable.just(new Optional<Bitmap>(null));
        return just.map(new TextStyleNotificationMapper(this, builder, entryPendingIntent, context));
    }
}
