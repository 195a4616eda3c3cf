package flipboard.mraid

import android.view.ViewGroup
import android.view.animation.Animation

/**
 * Removes the resize container once the slide-down animation has ended.
 */
class CloseAnimationListener internal constructor(private val runnable: SlideDownRunnable) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        val container = getResizeContainer(runnable.js.mraidView)
        container.removeAllViews()
        val parent = getResizeContainer(runnable.js.mraidView).parent as ViewGroup
        parent.removeView(getResizeContainer(runnable.js.mraidView))

        runnable.js.mraidView.mraidViewClosed.invoke()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
