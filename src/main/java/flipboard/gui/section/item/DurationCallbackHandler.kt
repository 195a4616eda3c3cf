package flipboard.gui.section.item

import app.media.VastUtils
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.board.trackPlaybackProgress

internal class DurationCallbackHandler(private val owner: StoryboardVideoItemView) : FLFlippableVideoView.DurationCallback {
    override fun onDuration(duration: Int) {
        // Reports the duration for playback tracking with the owner's metric values, VAST tracking
        // data and page flags.
        trackPlaybackProgress(null, duration, StoryboardVideoItemView.feedItemOf(owner).getMetricValues(),
                null, 0f, null, VastUtils.getTrackingData(StoryboardVideoItemView.feedItemOf(owner).getVAST()),
                StoryboardVideoItemView.pageFlagsOf(owner), false, false, false)
    }

}
