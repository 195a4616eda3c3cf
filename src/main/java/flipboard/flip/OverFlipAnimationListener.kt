package flipboard.flip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Ends a programmatic flip: when the target page's animator finishes, the FlipView goes idle. The
 * listener then takes itself off the animator, which is reused for later flips.
 */
internal class OverFlipAnimationListener(
    private val flipView: FlipView,
    private val animator: ObjectAnimator
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        flipView.flipState = FlipView.FlipState.IDLE
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
