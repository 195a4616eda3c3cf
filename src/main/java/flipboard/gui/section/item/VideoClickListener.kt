package flipboard.gui.section.item

import android.view.View
import flipboard.gui.board.AdMetricsTracker
import flipboard.util.VideoLauncher

class VideoClickListener(private val adItemView: VideoAdItemView) : View.OnClickListener {

    override fun onClick(view: View) {
        with(adItemView) {
            // Fullscreen is tracked even when videoInfo is null and no video is launched.
            videoInfo?.let { VideoLauncher.playAdVideo(context, it, section) }
            AdMetricsTracker.trackFullscreen(feedItem?.adMetricValues, feedItem?.flintAd, isAutoPlay = false)
        }
    }
}
