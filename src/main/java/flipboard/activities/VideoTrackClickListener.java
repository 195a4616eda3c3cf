/*
 * Click handler for a video ad that does nothing when no ad is set. Otherwise it saves the current
 * playback position in lastPosition and logs the click with the item's click value and the video
 * info's tracking URLs. AdManager2 then handles the click with the click-through URL.
 */
package flipboard.activities;

import android.view.View;

import app.media.VastUtils;
import flipboard.service.AdManager2;

class VideoTrackClickListener implements View.OnClickListener {
    final VideoActivity activity;

    VideoTrackClickListener(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.ad != null) {
            activity.lastPosition = activity.videoView.getCurrentPosition();
            AdManager2.logClick(activity.adItem.getClickValue(), VastUtils.getClickTrackingUrls(activity.videoInfo), activity.ad, activity.metricsContext);
            VideoActivity videoActivity = activity;
            AdManager2.handleClick(videoActivity, videoActivity.feedItem, activity.ad, VastUtils.getClickThroughUrl(activity.videoInfo));
        }
    }
}
