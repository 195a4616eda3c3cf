package flipboard.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;

/**
 * A notification that is taken down again when its message expires. It shows exactly what the
 * wrapped notification shows, under the same id.
 */
class EmptySearchResult extends FlipboardNotification {
    private final FlipboardNotification notification;
    /**
     * Expiry time in seconds since the epoch.
     */
    private final long expireAt;

    EmptySearchResult(FlipboardNotification notification, long expireAt) {
        super(notification.getId());
        this.notification = notification;
        this.expireAt = expireAt;
    }

    @Override
    protected Observable<Notification> buildNotification(Context context, String channelID) {
        return notification.buildNotification(context, channelID);
    }

    @Override
    public void show(final Context context, String channelID) {
        long delay = expireAt * 1000 - System.currentTimeMillis();
        // An already expired message is not shown at all.
        if (delay <= 0) {
            return;
        }
        super.show(context, channelID);
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel2(appContext, getId());
            }
        }, delay);
    }
}
