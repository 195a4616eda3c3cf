/*
 * Hides the owner's play icon and restores full alpha for its next showing.
 */
package flipboard.gui

import android.view.View

internal class FadeOutRunnable(val owner: VideoPlayerView) : Runnable {
    override fun run() {
        owner.playIcon.visibility = View.GONE
        owner.playIcon.alpha = 1f
    }
}
