/*
 * Reacts to state events from the ad's video view: playing, paused and stopped notify the owner,
 * Preparing shows the progress view, Prepared seeks to a saved resume position, and Error reports
 * a crash and falls back to the poster image when the item has one.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.gui.FLFlippableVideoView.Message
import flipboard.gui.FLFlippableVideoView.VideoStateEvent
import flipboard.util.CrashReporter
import io.reactivex.functions.Consumer

private class VideoStateConsumer internal constructor(private val owner: VideoAdItemView) : Consumer<VideoStateEvent> {

    override fun accept(videoStateEvent: VideoStateEvent) {
        when (videoStateEvent.message) {
            Message.Playing, Message.Paused, Message.Stopped -> owner.onPlaybackStateChanged()
            Message.Preparing -> owner.progressView.visibility = View.VISIBLE
            // Only a positive position seeks, and it is then set to -1 so a later Prepared does
            // not seek again.
            Message.Prepared -> if (owner.resumePosition > 0) {
                owner.videoView.seekTo(owner.resumePosition)
                owner.resumePosition = -1
            }
            Message.Error -> {
                CrashReporter.reportWithDefault(IllegalStateException("Error playing video"))
                if (owner.feedItem?.posterImage != null) {
                    owner.showPosterImage()
                }
            }
            else -> {

            }
        }
    }
}
