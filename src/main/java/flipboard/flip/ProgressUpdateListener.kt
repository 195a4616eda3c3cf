package flipboard.flip

import android.animation.ValueAnimator
import kotlin.math.PI

/**
 * Reports the progress of an animated flip, 0 to 1, to the FlipView's progress listeners. A page
 * going back to lie flat (end page) counts (PI - angle) / PI; a page turning over counts angle / PI.
 */
internal class ProgressUpdateListener(
    private val listeners: List<(progress: Float, prevPage: Int, newPage: Int) -> Unit>,
    private val targetIsEndPage: Boolean,
    private val prevPage: Int,
    private val newPage: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val angle = animation.animatedValue as Float
        val progress = if (targetIsEndPage) (PI.toFloat() - angle) / PI.toFloat() else angle / PI.toFloat()
        for (listener in listeners) {
            listener.invoke(progress, prevPage, newPage)
        }
    }
}
