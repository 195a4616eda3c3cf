package flipboard.service;

import flipboard.activities.FlipboardActivity;

/**
 * Tells the user, on the screen in front, when their state could not be synced with the server.
 */
class SyncService {
    /** The screen in front, if any. */
    interface Host {
        boolean isActive();

        FlipboardActivity getActivity();
    }

    final Host host;

    SyncService(FlipboardManager manager, Host host) {
        this.host = host;
        User.eventBus.eventsFor(User.Message.SYNC_FAILED).subscribe(event -> manager.postToMainThread(new SyncFailedTask(this)));
    }
}
