/*
 * Counts unbroken runs of vertically clamped overscrolls on the detail web view and hands them to
 * the activity.
 */
package flipboard.activities;

import flipboard.gui.FLWebView;

/**
 * Notifies the detail activity after repeated vertical overscrolls.
 */
class DetailOverScrollListener implements FLWebView.OverScrollListener {
    final DetailActivity activity;
    private int scrollCount;

    DetailOverScrollListener(DetailActivity activity) {
        this.activity = activity;
        scrollCount = 0;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedY) {
            scrollCount++;
            // Every clamped call from the fifth on triggers it again, with true when scrollY is 0;
            // seven clamped calls in a row give three calls.
            if (scrollCount >= 5) {
                activity.handleOverScroll(scrollY == 0);
            }
        } else {
            // Any unclamped scroll resets the run to zero.
            scrollCount = 0;
        }
    }
}
