package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the delete intent of a dismissed notification and forgets the messages grouped under
 * it, so the next message of that group starts a new group.
 */
public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("extra_clear_id", -1);
        if (id != -1) {
            NotificationDispatcher.clearNotification(context, id);
        }
    }
}
