package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogFragmentListenerAdapter;

/**
 * Once the limited-access alert shown after a service sign-in goes away, the sign-in ends as it
 * would have without the alert.
 */
class SectionLoginCallback extends DialogFragmentListenerAdapter {
    private final SectionLoginRunnable runnable;
    private final FlipboardActivity activity;

    SectionLoginCallback(SectionLoginRunnable runnable, FlipboardActivity activity) {
        this.runnable = runnable;
        this.activity = activity;
    }

    @Override
    public void onDismissed(DialogFragment source) {
        runnable.observer.handleLogin(activity);
    }
}
