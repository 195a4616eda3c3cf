package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * listen for the end of the login sequence animation on AccountLoginActivity
 */
class LoginAnimationEndListener(private val activity: AccountLoginActivity) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator?) {
        // Calls superFinish only after the login animation has ended.
        AccountLoginActivity.superFinish(activity)
    }
}
