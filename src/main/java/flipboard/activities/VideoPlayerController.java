/*
 * Adapts the activity's video view to the media controller interface, so the controller's queries
 * and commands go straight to the player. Pause also notifies the playback tracker and logs a
 * pause with tracking data from the activity's video info. Start notifies the tracker and logs the
 * resume metric. prepareSeek only logs a rewind, and seekTo moves the player without any metric.
 */
package flipboard.activities;

import app.media.MediaControllerView;
import app.media.VastUtils;
import flipboard.gui.board.AdMetricsTracker;
import flipboard.service.AdManager2;

class VideoPlayerController implements MediaControllerView.MediaPlayerController {
    final VideoActivity activity;

    VideoPlayerController(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void prepareSeek() {
        AdMetricsTracker.trackRewind(activity.metricValues, activity.ad, activity.metricsContext);
    }

    @Override
    public int getBufferPercentage() {
        return activity.videoView.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return activity.videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return activity.videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return activity.videoView.isPlaying();
    }

    @Override
    public void pause() {
        activity.videoView.pause();
        // The tracker may be null, so it hears of the pause only when present; the pause metric is
        // logged either way.
        if (activity.playbackTracker != null) {
            activity.playbackTracker.onVideoPaused();
        }
        AdMetricsTracker.trackPause(activity.metricValues, activity.ad, VastUtils.getTrackingData(activity.videoInfo), activity.metricsContext);
    }

    @Override
    public void seekTo(int position) {
        activity.videoView.seekTo(position);
    }

    @Override
    public void start() {
        activity.videoView.start();
        if (activity.playbackTracker != null) {
            activity.playbackTracker.onVideoStarted();
        }
        // The resume metric is read from metricValues, so it is skipped when they are null; the
        // player has already started either way.
        if (activity.metricValues != null) {
            AdManager2.logMetricForAd(activity.metricValues.getResume(), activity.ad, true, activity.metricsContext);
        }
    }
}
