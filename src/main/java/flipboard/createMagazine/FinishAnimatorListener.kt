package flipboard.createMagazine

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Closes the activity when its slide-away animation ends.
 */
internal class FinishAnimatorListener(
    private val activity: CreateCustomMagazineActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.finishAfterAnimation()
    }
}
