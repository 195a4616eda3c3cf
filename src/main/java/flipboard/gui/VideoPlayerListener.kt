/*
 * Relays ExoPlayer events to a VideoPlayerView. Buffering and ready states toggle the loading
 * indicator, the end of playback reports full progress and pauses, and the first frame and full
 * buffering go to the view's callbacks.
 */
package flipboard.gui

import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener

class VideoPlayerListener internal constructor(private val videoView: VideoPlayerView) : Player.EventListener, VideoListener {

    override fun onRenderedFirstFrame() {
        // With no player, nothing is reported.
        val player = videoView.player ?: return
        videoView.callbacks?.onRenderFirstFrame(videoView.playerView, videoView.videoUrl, player)
    }


    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                videoView.loadingView.visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                videoView.loadingView.visibility = View.GONE
            }
            Player.STATE_ENDED -> {
                videoView.logger.debug("[${videoView.hashCode()}] playback ended")
                videoView.callbacks?.onPlaybackProgress(100.0f, videoView.playbackDuration)
                // Passing false leaves playWhenReady alone, but position, play time and progress
                // ticks are still handled.
                videoView.pausePlayback(false)
            }
        }
        // This is checked after every state change, so onBufferingComplete can fire more than
        // once.
        val player = videoView.player
        if (player != null && player.bufferedPercentage == 100) {
            videoView.logger.debug("[${videoView.hashCode()}] buffering complete")
            videoView.callbacks?.onBufferingComplete()
        }
    }
}
