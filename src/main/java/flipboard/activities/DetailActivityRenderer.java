/*
 * Gesture view for the detail activity with flipping turned off: shouldAllowFlip returns false,
 * the cancel distance is the base class default, flip completion does nothing, and four textures
 * are requested.
 */
package flipboard.activities;

import android.content.Context;

import flipboard.app.screenshot.BaseGestureView;

class DetailActivityRenderer extends BaseGestureView {

    final DetailActivity activity;

    DetailActivityRenderer(DetailActivity activity, Context context, BaseGestureView.Params params) {
        super(context, params);
        this.activity = activity;
    }

    @Override
    protected int getCancelDistance() {
        return defaultCancelDistance;
    }

    @Override
    protected boolean shouldAllowFlip() {
        return false;
    }

    @Override
    protected void onFlipFinished() {

    }

    @Override
    protected int getDesiredNumberOfTextures() {
        return 4;
    }
}
