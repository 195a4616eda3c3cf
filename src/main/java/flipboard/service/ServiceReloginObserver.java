package flipboard.service;

/**
 * Told when signing in to a service again, for an action that needs more of its permissions, ends
 * without a new login; the message says why the action failed.
 */
public interface ServiceReloginObserver {
    void onError(String message);
}
