package flipboard.notifications;

import android.app.Notification;

/**
 * Copies the owner's deleteIntent into each built notification. It reads the field when applied,
 * not at construction.
 */
class DeleteIntentNotificationMapper implements e.b.d.f_2 {
    final FlipboardNotification owner;

    DeleteIntentNotificationMapper(FlipboardNotification owner) {
        this.owner = owner;
    }

    public Notification applyDeleteIntent(Notification notification) {
        // A null notification passes through unchanged.
        if (notification != null) {
            notification.deleteIntent = this.owner.deleteIntent;
        }
        return notification;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return applyDeleteIntent((Notification) o);
    }
}
