package flipboard.activities;

import app.ui.ActivityUtils;

class YouTubePlaybackListener implements c.d.b.c.a.d_2.PlaybackEventListener {
    final YouTubePlayerActivity activity;

    YouTubePlaybackListener(YouTubePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reapplies immersive or normal mode, depending on the activity's immersive flag. The other
     * playback callbacks do nothing.
     */
    @Override
    public void a() {
        if (activity.immersive) {
            ActivityUtils.enterImmersiveMode(activity);
        } else {
            ActivityUtils.exitImmersiveMode(activity);
        }
    }

    @Override
    public void b() {

    }

    @Override
    public void a(boolean b) {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void c() {

    }
}
