/*
 * When the slide-down animation ends, this empties the resize container, detaches it from its
 * parent and then runs the owning view's closed callback.
 */
package flipboard.mraid

import android.view.ViewGroup
import android.view.animation.Animation

/**
 * Removes the resize container once the slide-down animation has ended.
 */
class CloseAnimationListener internal constructor(private val runnable: SlideDownRunnable) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        val container = runnable.js.mraidView.resizeContainer
        container.removeAllViews()
        // This assumes the container is still attached to a parent ViewGroup, which
        // SlideUpRunnable does when it adds the container as activity content.
        val parent = runnable.js.mraidView.resizeContainer.parent as ViewGroup
        parent.removeView(runnable.js.mraidView.resizeContainer)

        runnable.js.mraidView.mraidViewClosed.invoke()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
