/*
 * Runnable that shows the activity's progress dialog fragment under the tag "loading", but only
 * when that fragment exists and the activity's started flag is set.
 */
package flipboard.activities;

class BaseActivityLoadingRunnable implements Runnable {

    final FlipboardActivity activity;

    BaseActivityLoadingRunnable(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.progressFragment != null && this.activity.started) {
            this.activity.progressFragment.show(this.activity.getDialogFragmentManager(), "loading");
        }
    }
}
