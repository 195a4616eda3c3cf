/*
 * Rx map step that copies the owning notification's delete intent onto each built Notification;
 * prepare in FlipboardNotification inserts it right after buildNotification, before the result
 * reaches the display observer.
 */
package flipboard.notifications;

import android.app.Notification;

import io.reactivex.functions.Function;

class DeleteIntentNotificationMapper implements Function<Notification, Notification> {
    final FlipboardNotification owner;

    DeleteIntentNotificationMapper(FlipboardNotification owner) {
        this.owner = owner;
    }

    public Notification applyDeleteIntent(Notification notification) {
        if (notification != null) {
            // The owner's field is read as each item passes, not when the mapper is made, so the
            // intent set through setDeleteIntent before show is the one used.
            notification.deleteIntent = this.owner.deleteIntent;
        }
        return notification;
    }

    @Override
    public Notification apply(Notification o) throws Exception {
        return applyDeleteIntent(o);
    }
}
