/*
 * Base for every notification shown here: a subclass supplies buildNotification, prepare appends
 * the delete-intent step and moves later work onto the scheduler named "Notification images", and
 * show subscribes a NotificationDisplayObserver that posts the result under this object's id.
 * setDeleteIntent has to be called before show, because the mapper reads the field as items pass.
 * createPendingIntent gives subclasses a tap target that opens the URL handler with the launch
 * activity beneath it.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.FlipLogger;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public abstract class FlipboardNotification {
    /**
     * Shared handler plugged into onErrorReturn by the image-loading subclasses, so a failed or
     * timed-out image load is replaced by a value instead of ending the stream.
     */
    protected static final Function<Throwable, ? extends Bitmap> bitmapErrorFallback = new BitmapErrorFallback();
    /**
     * Id source for notifications that carry a URL; the dispatcher post-increments it, so each of
     * them gets a fresh id from 10000 up within one process and none replaces another.
     */
    public static int nextId = 10000;
    public static final FlipLogger notificationLog = FlipLogger.getLogger("notification");
    PendingIntent deleteIntent;
    /**
     * Used as the NotificationManager id and as the PendingIntent request code; a notification
     * posted with an id already showing replaces it.
     */
    int id;

    protected abstract Observable<Notification> buildNotification(Context context, String channelID);

    public FlipboardNotification(int id) {
        this.id = id;
    }

    public void setDeleteIntent(PendingIntent intent) {
        this.deleteIntent = intent;
    }

    public Observable<Notification> prepare(Context context, String channelID) {
        return buildNotification(context, channelID)
                .map(new DeleteIntentNotificationMapper(this))
                .observeOn(FlipboardManager.getInstance().getNetworkManager2().schedulerFor("Notification images"));
    }

    public void show(Context context, String channelID) {
        prepare(context, channelID).subscribe(new NotificationDisplayObserver(this, context, channelID));
    }

    public int getId() {
        return id;
    }

    public static void cancel2(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    protected PendingIntent createPendingIntent(Context context, String actionUrl, Bundle extras) {
        Intent intent = new Intent(context, FlipboardUrlHandler.class);
        intent.putExtra("extra_notification_usage", extras);
        intent.putExtra("extra_notification_id", id);
        // A null URL leaves the intent without data; only the extras and the notification id go
        // along.
        if (actionUrl != null) {
            intent.setData(Uri.parse(actionUrl));
        }
        // The back stack places the launch activity under the URL handler, so leaving the opened
        // link returns into the app; request code id keeps each notification's intent distinct.
        return TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, FlipboardManager.getInstance().getLaunchActivityClass()))
                .addNextIntent(intent)
                .getPendingIntent(id, 268435456);
    }
}
