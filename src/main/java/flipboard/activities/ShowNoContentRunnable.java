/*
 * Main-thread step posted by DetailLoadListener when no item is found after the section load. It
 * only hides the activity's loading view, and does nothing when that view is null.
 */
package flipboard.activities;

import flipboard.gui.section.SectionLoadingView;

class ShowNoContentRunnable implements Runnable {

    final DetailLoadListener holder;

    ShowNoContentRunnable(final DetailLoadListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        final SectionLoadingView sectionLoadingView = this.holder.activity.loadingView;
        if (sectionLoadingView != null) {
            sectionLoadingView.hideLoading();
        }
    }
}
