package flipboard.gui.section.item

import app.media.VastUtils
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.board.AdMetricsTracker

internal class DurationCallbackHandler(private val owner: StoryboardVideoItemView) : FLFlippableVideoView.DurationCallback {
    override fun onCurrentDurationChange(millisecondsPlayed: Int, totalDuration: Int) {
        // Reports the progress, in percent of the video, for playback tracking with the owner's
        // metric values, VAST tracking data and page flags.
        val percentage = if (totalDuration > 0) (millisecondsPlayed.toLong() * 100 / totalDuration).toInt() else 0
        AdMetricsTracker.trackPlaybackProgress(null, percentage, owner.item.metricValues,
                null, 0f, null, VastUtils.getTrackingData(owner.item.getVAST()),
                owner.pageFlags, false, false, false)
    }

}
