/*
 * Closes the detail activity when a single tap on the zoomable image view is confirmed.
 */
package flipboard.activities;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

class FinishOnSingleTapListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {
    final DetailActivity activity;

    FinishOnSingleTapListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleTapConfirmed() {
        activity.finish();
    }
}
