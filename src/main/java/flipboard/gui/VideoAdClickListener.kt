package flipboard.gui

import android.view.View
import android.widget.FrameLayout
import app.media.VastParser
import flipboard.gui.board.AdMetricsTracker
import flipboard.util.VideoLauncher
import flipboard.util.getActivity

internal class VideoAdClickListener(private val container: FrameLayout, private val holder: PersistentVideoAdView) : View.OnClickListener {
    override fun onClick(view: View) {
        val videoController = holder.getVideoController()
        videoController.startPlayback()
        // Fullscreen playback receives the inline player's current position, truncated to Int, and
        // the quartile metrics already fired.
        VideoLauncher.playAdVideoForResult(container.getActivity(), container, holder.getAdItem(), holder.getVideoUrl(), holder.getAdItem().getVideoInfo()?.metric_values, false, videoController.getPosition().toInt(), holder.getFiredQuartileMetrics(), holder.getSection(), PlaybackResultHandler(this))
        // The fullscreen event is tracked on every click, right after the fullscreen video is
        // launched.
        AdMetricsTracker.trackFullscreen(holder.getAdItem().getVideoInfo()?.metric_values, holder.getAdItem().getFlintAd(), holder.getViewabilityTracker(), VastParser.parse(holder.getAdItem().getVAST()), holder.getAdManager().getTrackingParams())
    }

}
