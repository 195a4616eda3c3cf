package app.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.media.MediaControllerView.Companion.togglePlaybackOf
import app.media.MediaControllerView.Companion.updateProgressOf
import io.reactivex.functions.Consumer

/** Hides the controller once it was shown for its time without a touch. */
class HideTask(private val controller: MediaControllerView) : Runnable {
    override fun run() = controller.hide()
}

/** Takes the faded-out controller off the screen. */
class HideAnimationListener(private val controller: MediaControllerView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        controller.visibility = View.GONE
    }
}

/** Puts the controller on the screen as it starts to fade in. */
class ShowAnimationListener(private val controller: MediaControllerView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        controller.visibility = View.VISIBLE
    }
}

/** The play/pause button: toggles playback and keeps the controller up for its time again. */
class PlayClickListener(private val controller: MediaControllerView) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.togglePlaybackOf()
        controller.show()
    }
}

/** Each tick of the progress timer updates the seek bar and the time left. */
class ProgressConsumer(private val controller: MediaControllerView) : Consumer<Long> {
    override fun accept(tick: Long) = controller.updateProgressOf()
}
