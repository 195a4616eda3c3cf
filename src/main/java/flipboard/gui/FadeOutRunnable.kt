package flipboard.gui

import android.view.View

internal class FadeOutRunnable(val owner: VideoPlayerView) : Runnable {
    override fun run() {
        // Alpha is reset after hiding so the icon is fully opaque the next time it is shown.
        VideoPlayerView.getPlayIcon(owner).visibility = View.GONE
        VideoPlayerView.getPlayIcon(owner).alpha = 1f
    }
}
