/*
 * Slides the content layout up from one full height below its place to its laid-out position over
 * 300 ms, slowing toward the end.
 */
package flipboard.activities

import android.view.animation.DecelerateInterpolator

internal class AccountLoginRevealRunnable(private val activity: AccountLoginActivity) : Runnable {
    override fun run() {
        activity.contentLayout2.translationY = activity.contentLayout2.height.toFloat()
        activity.contentLayout2.animate().translationY(0f).setInterpolator(DecelerateInterpolator()).duration = 300
    }
}
