package flipboard.gui

import io.reactivex.functions.Consumer

internal class ProgressReporter(val owner: VideoPlayerView) : Consumer<Long> {
    /**
     * The emitted value is unused; each tick only triggers a read of the player state.
     */
    override fun accept(long: Long) {
        val duration = VideoPlayerView.getPlayerDuration(owner)
        // A zero duration is skipped, which avoids dividing by zero.
        if (duration > 0L) {
            val position = VideoPlayerView.getPlayerPosition(owner)
            // For example, a position of 30000 with a duration of 120000 gives 25.
            val percent = position * 100f / duration
            if (percent in 0..100) {
                VideoPlayerView.getCallbacks(owner)?.onPlaybackEnded(percent, duration)
            }
        }
    }
}
