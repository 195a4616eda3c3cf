package flipboard.gui

import android.view.animation.Interpolator

/**
 * Quintic ease-out curve: fast at the start, slowing down towards the end.
 */
internal object EaseOutQuintInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        var t = input
        // Shifting to t - 1 keeps 0 at 0 and 1 at 1; an input of 0.5 gives 1 - 0.03125 = 0.96875.
        t -= 1.0f
        return t * t * t * t * t + 1f
    }
}
