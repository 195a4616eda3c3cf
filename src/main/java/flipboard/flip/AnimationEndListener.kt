package flipboard.flip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Listens to every page's angle animator. When a page settles its target angle is cleared; once no
 * page is animating any more the FlipView goes idle and drops the pages it no longer keeps.
 */
internal class AnimationEndListener(private val flipView: FlipView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val page = (animation as? ObjectAnimator)?.target as? PageWrapper
        page?.endAngleSet = false
        for (i in 0 until flipView.childCount) {
            val child = flipView.getChildAt(i)
            if (child is PageWrapper && child !== page && child.angleAnimator().isRunning) {
                return
            }
        }
        if (flipView.flipState == FlipView.FlipState.ANIMATING) {
            flipView.flipState = FlipView.FlipState.IDLE
        }
        val adapter = flipView.flipAdapter
        if (adapter != null && flipView.currentIndex in 0 until flipView.pageCount) {
            synchronized(flipView) {
                adapter.startUpdate(flipView)
                flipView.loadPagesAroundCurrent()
                adapter.finishUpdate(flipView)
            }
        }
    }
}
