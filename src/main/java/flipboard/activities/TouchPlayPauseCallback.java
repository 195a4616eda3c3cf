/*
 * Single-tap handler for the video player view. Taps are ignored unless the activity is resumed
 * and not finishing, so the media controller is never shown or hidden on an activity that is going
 * away.
 */
package flipboard.activities;

import flipboard.gui.VideoPlayerView;

class TouchPlayPauseCallback implements VideoPlayerView.TouchEventCallback {

    final VideoActivity activity;

    TouchPlayPauseCallback(final VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSingleTap() {
        // Toggle the media controller on tap
        if (this.activity.resumed && !this.activity.isFinishing()) {
            if (this.activity.mediaController.isShowing()) {
                this.activity.mediaController.hide();
            }
            else {
                this.activity.mediaController.show();
            }
        }
    }
}
