/*
 * Click handler for a persistent video ad: it pauses inline playback, opens the ad video for a
 * result from the current position and records a fullscreen metric.
 */
package flipboard.gui

import android.view.View
import android.widget.FrameLayout
import app.media.VastUtils
import flipboard.gui.board.AdMetricsTracker
import flipboard.util.VideoLauncher
import flipboard.util.getActivity

internal class VideoAdClickListener(private val container: FrameLayout, internal val holder: PersistentVideoAdView) : View.OnClickListener {
    override fun onClick(view: View) {
        val videoController = holder.videoController
        // Pausing first makes the position read below match where inline playback stopped.
        videoController.pausePlayback()
        // The position is cut to an Int, and the quartile metrics already fired travel with it;
        // PlaybackResultHandler receives the outcome.
        VideoLauncher.playAdVideoForResult(container.getActivity(), container, holder.adItem, holder.videoUrl, holder.adItem.getVideoInfo()?.metric_values, false, videoController.getPosition().toInt(), holder.firedQuartileMetrics, holder.section, PlaybackResultHandler(this))
        AdMetricsTracker.trackFullscreen(holder.adItem.getVideoInfo()?.metric_values, holder.adItem.getFlintAd(), holder.viewabilityTracker, VastUtils.getTrackingData(holder.adItem.getVAST()), true)
    }

}
