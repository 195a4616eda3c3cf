/*
 * Empties the host's progress bar when an animation ends, but only if it reached 100, so partial
 * progress stays visible.
 */
package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ProgressResetListener internal constructor(private val host: WebProgressClient): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val progressBar = host.progressBar
        if (progressBar.progress == 100) {
            progressBar.progress = 0
        }
    }
}
