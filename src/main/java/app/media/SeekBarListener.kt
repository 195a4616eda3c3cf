/*
 * Turns seek bar gestures into player seeks for a MediaControllerView. Every change the user makes
 * seeks at once. The start and end of a drag stop and restart the view's progress ticks so that
 * they don't move the thumb under the finger.
 */
package app.media

import android.widget.SeekBar
import app.media.MediaControllerView.Companion.seekBarOf
import app.media.MediaControllerView.Companion.startUpdatesOf
import app.media.MediaControllerView.Companion.stopUpdatesOf
import app.media.MediaControllerView.Companion.updateProgressOf

class SeekBarListener internal constructor(
        private val outer: MediaControllerView) : SeekBar.OnSeekBarChangeListener {

    /**
     * Progress when the current drag began, compared at its end to detect a backward drag.
     */
    private var lastProgress: Int = 0

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            // We're not interested in programatically generated changes to
            // the progress bar's position.
            return
        }

        val mediaPlayer = outer.mediaPlayerController
        val duration = mediaPlayer.duration
        // Example: duration 120000 and progress 500 of max 1000 give 60000. Long math keeps the
        // product from overflowing.
        val newPosition = (duration.toLong() * progress / outer.seekBarOf().max).toInt()
        mediaPlayer.seekTo(newPosition)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        lastProgress = outer.seekBarOf().progress
        outer.stopUpdatesOf()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Notify the player before a backward seek.
        if (outer.seekBarOf().progress < lastProgress) {
            outer.mediaPlayerController.prepareSeek()
        }
        lastProgress = outer.seekBarOf().progress

        // Refreshes at once rather than waiting for the first tick.
        outer.updateProgressOf()
        outer.updatePlayIcon()
        outer.startUpdatesOf()
    }
}
