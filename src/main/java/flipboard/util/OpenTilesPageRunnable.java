/*
 * Main-thread step run once a first-launch section has items. It flushes state, finishes the
 * current activity and starts the table-of-contents activity on the tiles page as a fresh task.
 * Unless a first launch is marked in progress or already completed, it then runs the completion
 * steps once: mark completed, track activation, turn off first launch, clear the selected
 * first-run sections and remove a stored redirect preference. It always clears
 * firstLaunchInProgress at the end.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.home.TabletTocActivity;
import flipboard.service.FlipboardManager;

class OpenTilesPageRunnable implements Runnable {
    final FirstLaunchHelper.TOCBuilderObserver observer;

    OpenTilesPageRunnable(FirstLaunchHelper.TOCBuilderObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        FlipboardManager.getInstance().flushState();
        Intent intent = TabletTocActivity.Companion.createIntent(this.observer.activity, TabletTocActivity.Action.OPEN_TILES_PAGE);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.setFlags(268468224);
        this.observer.activity.finish();
        this.observer.activity.startActivity(intent);
        // firstLaunchCompleted is set first, so a later runnable from the same launch skips these
        // steps.
        if (!(FirstLaunchHelper.firstLaunchInProgress || FirstLaunchHelper.isFirstLaunchCompleted())) {
            FirstLaunchHelper.firstLaunchCompleted = true;
            LoginManager.trackActivation("firstlaunch");
            FlipboardManager.getInstance().setFirstLaunch(false);
            FlipboardManager.getInstance().getSelectedFirstRunSections().clear();
            FlipboardManager.getInstance().getSharedPreferences().edit().remove("key_playstore_flipit_redirect").apply();
        }
        FirstLaunchHelper.firstLaunchInProgress = false;
    }
}
