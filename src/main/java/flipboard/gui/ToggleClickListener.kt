package flipboard.gui

import android.view.View

/**
 * Tap on the video's play icon: pauses a playing video, otherwise starts it.
 */
internal class ToggleClickListener(private val owner: VideoPlayerView) : View.OnClickListener {
    override fun onClick(v: View) {
        // paused is set while the video plays (see VideoPlayerView.startPlayback).
        if (owner.paused) {
            owner.pausePlayback()
        } else {
            owner.startPlayback(true)
        }
    }
}
