/*
 * Maps playback state events from the video view onto the owner's progress spinner and reports
 * playback errors as crashes.
 */
package flipboard.gui.section.item

import android.view.View
import app.util.events.EventObserver
import flipboard.gui.FLFlippableVideoView
import flipboard.util.reportCrash

class VideoStateHandler(private val itemView: StoryboardVideoItemView) : EventObserver<FLFlippableVideoView.VideoStateEvent>() {

    override fun onEvent(videoStateMessage: FLFlippableVideoView.VideoStateEvent) {
        val message = videoStateMessage.message

        when (message) {
            // While the play button is visible, a loading state does not bring up the spinner.
            FLFlippableVideoView.Message.Preparing, FLFlippableVideoView.Message.Buffering ->
                if (itemView.playButton.visibility != View.VISIBLE) {
                    itemView.progressBar.visibility = View.VISIBLE
                }

            FLFlippableVideoView.Message.Prepared, FLFlippableVideoView.Message.Playing, FLFlippableVideoView.Message.Paused, FLFlippableVideoView.Message.Stopped, FLFlippableVideoView.Message.Buffered ->
                itemView.progressBar.visibility = View.GONE

            // An error only reports a crash and leaves the spinner as it was; messages not listed
            // pass through with no change.
            FLFlippableVideoView.Message.Error -> reportCrash(IllegalStateException("Error playing video"))
        }
    }
}
