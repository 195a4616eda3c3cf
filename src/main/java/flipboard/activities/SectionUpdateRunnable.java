/*
 * Hides the explorer's loading view and passes what section.getOrLoadItems() returns, with the
 * section's display title, to showFeedItems.
 */
package flipboard.activities;

import android.view.View;

/**
 * Shows the section's items once an update has loaded them.
 */
class SectionUpdateRunnable implements Runnable {
    final SectionUpdateListener listener;

    SectionUpdateRunnable(SectionUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        JsonExplorerActivity activity = listener.activity;
        activity.loadingView.setVisibility(View.GONE);
        activity.showFeedItems(activity.section.getOrLoadItems(), activity.section.getDisplayTitle());
    }
}
