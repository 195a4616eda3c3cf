/*
 * Builds one notification that lists several messages as inbox rows. buildNotification wraps the
 * optional avatar URL, lets NotificationImageLoader fetch it or pass an empty Optional, and hands
 * the result to InboxNotificationMapper, which fills the builder made here. The dispatcher passes
 * the same group id for messages of one kind, so a new GroupNotification replaces the one already
 * showing for that group.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import net.hockeyapp.android.ExceptionHandler;

import flipboard.service.CrashListener;
import flipboard.toolbox.rx.Optional;
import io.reactivex.Observable;

public class GroupNotification extends FlipboardNotification {
    private final String imageUrl;
    final String[] rows;
    private final String url;
    final String title;
    private final Bundle extras;


    public GroupNotification(int id, String actionUrl, String imageUrl, String title, String[] rows, Bundle extras) {
        super(id);
        // Only this constructor checks rows; the text-only constructor below skips it, and
        // buildNotification checks again.
        if (rows.length < 1) {
            throw new IllegalArgumentException("rows must contain at least one row");
        }
        this.url = actionUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    /**
     * Text-only variant: imageUrl is null, so the loader emits an empty Optional and the inbox
     * notification gets no large icon.
     */
    public GroupNotification(int id, String actionUrl, String title, String[] rows, Bundle extras) {
        super(id);
        this.url = actionUrl;
        this.imageUrl = null;
        this.title = title;
        this.rows = rows;
        this.extras = extras;
    }

    @Override
    protected Observable<Notification> buildNotification(Context context, String channelID) {
        IllegalArgumentException illegalArgumentException;
        // An empty row list is saved as an exception through the crash handler rather than thrown;
        // InboxNotificationMapper reads the last row, which needs at least one.
        if (this.rows.length < 1) {
            illegalArgumentException = new IllegalArgumentException("rows must contain at least one row");
            illegalArgumentException.fillInStackTrace();
            ExceptionHandler.saveException(illegalArgumentException, Thread.currentThread(), new CrashListener());
            return null;
        }
        // The tap intent and the builder are made here, before the image load, and captured by the
        // mapper that runs once the image step emits.
        PendingIntent entryPendingIntent = createPendingIntent(context, this.url, this.extras);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        return Observable.just(new Optional<>(this.imageUrl))
                .flatMap(new NotificationImageLoader(this, context))
                .map(new InboxNotificationMapper(this, builder, entryPendingIntent, context));
    }
}
