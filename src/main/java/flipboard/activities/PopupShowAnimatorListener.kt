package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * When the show animation ends, marks the container as showing and no longer animating, then
 * reports SHOWING to its listener if one is set.
 */
class PopupShowAnimatorListener(private val container: ImagePopupActivity.PopupViewContainer) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        container.showing = true
        container.isAnimating = false
        container.onDismissListener?.invoke(container, ImagePopupActivity.PopupViewContainer.State.SHOWING)
    }

}
