package flipboard.activities;

import app.ui.ActivityUtils;
import com.google.android.youtube.player.YouTubePlayer;

class YouTubePlaybackListener implements YouTubePlayer.PlaybackEventListener {
    final YouTubePlayerActivity activity;

    YouTubePlaybackListener(YouTubePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reapplies immersive or normal mode, depending on the activity's fullscreen flag. The other
     * playback callbacks do nothing.
     */
    @Override
    public void onPlaying() {
        if (activity.fullscreen) {
            ActivityUtils.enterImmersiveMode(activity);
        } else {
            ActivityUtils.exitImmersiveMode(activity);
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onStopped() {

    }
}
