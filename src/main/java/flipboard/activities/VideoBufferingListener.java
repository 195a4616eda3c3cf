/*
 * Buffering callback that marks the video controls as buffered once progress reaches 100 percent,
 * and does nothing while the activity has no controls.
 */
package flipboard.activities;

import flipboard.gui.VideoPlayer;

class VideoBufferingListener implements VideoPlayer.BufferingUpdateCallback {

    final VideoActivity activity;

    VideoBufferingListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (percent >= 100 && this.activity.videoControls != null) {
            this.activity.videoControls.setBuffered(true);
        }
    }
}
