/*
 * Completes a Facebook social login once the signed-in section is known. It stores the section on
 * the fragment and may show a limited-access alert. Otherwise it hands off to the observer's
 * handleLogin.
 */
package flipboard.activities;

import flipboard.service.AlertManager;
import flipboard.service.Section;

class SectionLoginRunnable implements Runnable {
    final SocialLoginObserver observer;
    final Section section;

    SectionLoginRunnable(final SocialLoginObserver observer, final Section section) {
        this.observer = observer;
        this.section = section;
    }

    @Override
    public void run() {
        final FlipboardActivity activity = (FlipboardActivity) observer.fragment.getActivity();

        // Does nothing when the fragment has no activity or that activity is not resumed, so no
        // navigation or finish happens off-screen.
        if (activity == null || !activity.isResumed()) {
            return;
        }

        if (section != null) {
            observer.fragment.section = section;
            // When the alert is shown this run stops and SectionLoginCallback takes over; a false
            // return goes on to handleLogin.
            if (AlertManager.tryShowLimitedAccessAlert(activity, "facebook", false, new SectionLoginCallback(this, activity))) {
                return;
            }

            observer.handleLogin(activity);
        } else if (observer.fragment.finishActivityOnComplete) {
            activity.finish();
        }
    }
}
