/*
 * Sends each playback-position update from a VideoAdItemView's video to AdMetricsTracker,
 * re-parsing the item's VAST each time. At position 100 it queues DurationCompleteAction with
 * FlipboardManager.
 */
package flipboard.gui.section.item

import app.media.VastParser
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.board.AdMetricsTracker
import flipboard.service.FlipboardManager

class VideoDurationCallback(private val adItemView: VideoAdItemView) : FLFlippableVideoView.DurationCallback {

    override fun onDurationChanged(currentPosition: Int) {
        with(adItemView) {
            AdMetricsTracker.trackPlaybackProgress(feedItem, currentPosition,
                    videoInfo?.metric_values, videoTracker, videoView.getDuration(), context, VastParser.parse(feedItem?.vast), trackingState, false, false)
        }
        // Exact match: the action is queued only when an update reports exactly 100.
        if (currentPosition == 100) {
            FlipboardManager.instance.runWhenReady(DurationCompleteAction(this))
        }
    }
}
