/*
 * Audio focus listener for the video activity; its callback does nothing with any focus change it
 * receives.
 */
package flipboard.activities;

import android.media.AudioManager;

class VideoAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final VideoActivity activity;

    VideoAudioFocusListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
