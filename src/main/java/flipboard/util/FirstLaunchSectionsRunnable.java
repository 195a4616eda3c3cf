/*
 * Posted by startFirstLaunch to the database thread. It loads the first-launch config and the
 * user's selected first-run sections, then passes them to
 * FirstLaunchHelper.buildFirstLaunchSections.
 */
package flipboard.util;

import app.terms.TermsOfUse;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;

final class FirstLaunchSectionsRunnable implements Runnable {
    final FlipboardActivity activity;

    FirstLaunchSectionsRunnable(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirstLaunchHelper.buildFirstLaunchSections(this.activity, TermsOfUse.INSTANCE.loadFirstLaunchConfig(), FlipboardManager.getInstance().getSelectedFirstRunSections());
    }
}
