/*
 * Chrome client that animates the progress bar to each new load percentage over 100 ms with
 * deceleration, attaching one shared ProgressResetListener to every animation.
 */
package flipboard.activities

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.ProgressBar
import flipboard.gui.WebChromeClientBase

class WebProgressClient(internal val progressBar: ProgressBar) : WebChromeClientBase() {
    private val progressAnimatorListener = ProgressResetListener(this)

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // A new animator is made per update; progress 40 then 80 starts two separate animations
        // toward 40 and then 80.
        val progressBarAnimation = ObjectAnimator.ofInt(progressBar, "progress", newProgress)
        progressBarAnimation.duration = 100
        progressBarAnimation.interpolator = DecelerateInterpolator()
        progressBarAnimation.addListener(progressAnimatorListener)
        progressBarAnimation.start()
    }
}
