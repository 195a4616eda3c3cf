/*
 * Keeps an AutoPlayVideoItemView's progress bar in step with video state events. The bar shows
 * while the video is preparing or buffering. It hides once the video is prepared, playing, paused,
 * stopped or buffered.
 */
package flipboard.gui.section.item

import android.view.View
import app.util.events.EventSubscriber
import flipboard.gui.FLFlippableVideoView
import flipboard.util.CrashReporter

class VideoStateSubscriber(private val autoPlayVideoItemView: AutoPlayVideoItemView) : EventSubscriber<FLFlippableVideoView.VideoStateEvent>() {
    override fun onVideoStateChanged(videoStateMessage: FLFlippableVideoView.VideoStateEvent) {
        when (videoStateMessage.message) {
            FLFlippableVideoView.Message.Preparing, FLFlippableVideoView.Message.Buffering -> autoPlayVideoItemView.progressBar.visibility = View.VISIBLE
            FLFlippableVideoView.Message.Prepared, FLFlippableVideoView.Message.Playing, FLFlippableVideoView.Message.Paused, FLFlippableVideoView.Message.Stopped, FLFlippableVideoView.Message.Buffered -> autoPlayVideoItemView.progressBar.visibility = View.GONE
            // An error is only reported to CrashReporter and does not change the progress bar, so
            // the bar keeps its last visibility.
            FLFlippableVideoView.Message.Error -> CrashReporter.reportCrash(IllegalStateException("Error playing video"))
            else -> { }
        }
    }
}
