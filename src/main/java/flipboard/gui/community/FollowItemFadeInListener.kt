/*
 * Second half of the row swap: when the fade-out ends, the row is rebound to the next
 * recommendation and fades back to full opacity after a half-second delay.
 */
package flipboard.gui.community

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.AccelerateDecelerateInterpolator
import flipboard.service.Section

class FollowItemFadeInListener(
    private val item: Section.RecommendationItem,
    private val itemView: FollowDiscoveryItemView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // update the content
        itemView.setItem(item)

        // fade back in
        itemView.animate().alpha(1.0f)
            .setDuration(300)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(null)
            .setStartDelay(500)
            .start()
    }
}
