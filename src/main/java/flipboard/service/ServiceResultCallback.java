package flipboard.service;

import java.util.Map;

import flipboard.activities.FlipboardActivity;

/**
 * The outcome of a request to a linked service (a like, a share): success with the server's
 * answer, an error, or an error of the service itself. When the service wants a new sign-in, the
 * relogin prompt is shown first.
 */
public abstract class ServiceResultCallback {

    /** The activity the outcome is shown in, or null. */
    public FlipboardActivity getHostActivity() {
        return null;
    }

    public void onSuccess(Map<String, Object> obj) {
    }

    public void onError(String message) {
    }

    /** An error of the service; reported as an error unless overridden. */
    public void onServiceError(String service, String errorMessage) {
        onError(errorMessage);
    }

    /** The service's session expired: the relogin prompt shows and the error is reported. */
    public void onReloginRequired(final String service, String errorMessage) {
        FlipboardManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                AlertManager.INSTANCE.showReloginAlert(service);
            }
        });
        onServiceError(service, errorMessage);
    }
}
