package flipboard.createMagazine

import android.view.animation.DecelerateInterpolator

/**
 * Slides the content sheet and the create button up into their final position.
 */
internal class AnimateInRunnable(private val activity: CreateCustomMagazineActivity) : Runnable {
    /**
     * Reads view heights, so it must run after layout; before that the heights are zero and
     * nothing moves.
     */
    override fun run() {
        // Start below the final position, then slide up.
        activity.contentSheetViewOf.translationY =
                (activity.contentSheetViewOf.height + activity.createButtonOf.height).toFloat()
        activity.contentSheetViewOf.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator())
                .duration = 300

        activity.createButtonOf.translationY = activity.createButtonOf.height.toFloat()
        activity.createButtonOf.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator())
                .duration = 300
    }

}
