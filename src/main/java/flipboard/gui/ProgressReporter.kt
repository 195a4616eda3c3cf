/*
 * On each tick, reports playback position as a percentage of duration to the owner's callbacks,
 * along with the quartile callbacks whose marks are passed. The ticked value itself is ignored.
 */
package flipboard.gui

import io.reactivex.functions.Consumer

internal class ProgressReporter(val owner: VideoPlayerView) : Consumer<Long> {
    override fun accept(long: Long) {
        val duration = owner.playbackDuration
        // A zero duration is skipped, so no division by zero occurs.
        if (duration > 0L) {
            val position = owner.playbackPosition
            // For example, position 30000 of duration 120000 gives 25.0, which fires the first
            // quartile callback.
            val percent = position * 100f / duration
            // Percentages outside 0 to 100 report nothing.
            if (percent in 0f..100f) {
                owner.callbacks?.onPlaybackProgress(percent, duration)
                // Quartile events repeat on every tick past their mark; listeners keep their own
                // fired flags.
                val player = owner.player
                if (player != null) {
                    if (percent >= 25f) owner.callbacks?.onMediaFirstQuartile(player, owner.videoUrl)
                    if (percent >= 50f) owner.callbacks?.onMediaMidpoint(player, owner.videoUrl)
                    if (percent >= 75f) owner.callbacks?.onMediaThirdQuartile(player, owner.videoUrl)
                }
            }
        }
    }
}
