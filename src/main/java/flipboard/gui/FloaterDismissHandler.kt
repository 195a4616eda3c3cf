/*
 * On dismissal, leaves sticky mode and animates the floater view over 300 ms to the presenter's
 * computed offset. When the animation ends it clears the elevation, hides the view if it ended
 * above the visible area and runs the presenter's hide callback.
 */
package flipboard.gui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.view.View
import flipboard.flip.FlipUtil

/**
 * Makes floater "slump" back into place and hides it when it ends up above the visible area
 */
class FloaterDismissHandler internal constructor(private val presenter: FloaterPresenter) : OnDismissListener {

	override fun onDismiss() {
		presenter.stickyMode = false
		presenter.floater?.let { floater ->
			(floater.view).apply {
				// Captured once, so each frame scales from the starting value instead of
				// compounding.
				val initialCurrentOffset = presenter.currentOffset
				animate()
					.setDuration(300L)
					.translationY((presenter.computeOffset() - top).toFloat())
					.setUpdateListener { valueAnimator ->
						val progress = valueAnimator.animatedFraction
						// The offset falls linearly to zero; for example, 0.8 becomes 0.4 at half
						// progress.
						presenter.currentOffset = initialCurrentOffset * (1.0f - progress)
						floater.setProgress(presenter.currentOffset)
					}
					.setListener(object : AnimatorListenerAdapter() {
						override fun onAnimationEnd(animation: Animator) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								elevation = 0f
							}
							if (translationY <= -height + presenter.baseTranslationY) {
								FlipUtil.setActive(this@apply, false)
								visibility = View.INVISIBLE
							}
							presenter.onHideCallback()
						}
					}).start()
			}
		}
	}

}
