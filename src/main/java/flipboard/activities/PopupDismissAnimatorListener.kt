/*
 * When the dismiss animation ends, hides the container's view, clears its animating and showing
 * flags, then notifies any dismiss listener with the DISMISSED state.
 */
package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class PopupDismissAnimatorListener internal constructor(private val container: ImagePopupActivity.PopupViewContainer) : AnimatorListenerAdapter()
{
    override
    fun onAnimationEnd(animation: Animator)
    {
        container.view.visibility = View.INVISIBLE

        container.animating = false
        container.showing = false

        // Flags are cleared first, so the listener already sees the container as not showing.
        container.onDismissListener?.invoke(container, ImagePopupActivity.PopupViewContainer.State.DISMISSED)
    }
}
