/*
 * Reports ad playback progress each time the player's duration callback fires. It passes the
 * reported value, the player's total duration and the activity's ad item, metric values, tracker
 * and context. Tracking data is built from a null video info.
 */
package flipboard.activities;

import app.media.VastUtils;
import flipboard.gui.VideoPlayerView;
import flipboard.gui.board.AdMetricsTracker;

class DurationUpdateCallback implements VideoPlayerView.DurationCallback {
    final VideoActivity activity;

    DurationUpdateCallback(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDurationChanged(int duration) {
        AdMetricsTracker.trackPlaybackProgress(activity.adItem, duration, activity.metricValues, activity.playbackTracker, activity.videoView.getDuration(), activity, VastUtils.getTrackingData(null), activity.trackingValue, true, activity.metricsContext);
    }
}
