package flipboard.gui

import android.view.View

/**
 * Holds a player only while the player view is on screen: one is built when the view is attached
 * and released, after pausing, when it is detached.
 */
internal class PlayerAttachStateListener(private val owner: VideoPlayerView) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        owner.initializePlayer()
    }

    override fun onViewDetachedFromWindow(v: View) {
        owner.pausePlayback()
        owner.releasePlayer()
    }
}
