/*
 * Main-thread step posted by DetailLoadListener for IN_PROGRESS events. It shows the activity's
 * loading view only when the event value is Boolean.TRUE. A null, false or other value, or a
 * missing view, leaves the view unchanged.
 */
package flipboard.activities;

import flipboard.gui.section.SectionLoadingView;

class SectionInProgressRunnable implements Runnable {

    final DetailLoadListener holder;

    final Object value;

    SectionInProgressRunnable(final DetailLoadListener holder, final Object value) {
        super();
        this.holder = holder;
        this.value = value;
    }

    @Override
    public void run() {
        final boolean equals = Boolean.TRUE.equals(this.value);
        final SectionLoadingView sectionLoadingView = this.holder.activity.loadingView;
        if (sectionLoadingView != null && equals) {
            sectionLoadingView.showLoading();
        }
    }
}
