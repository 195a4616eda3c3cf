/*
 * Applies a user's magazine list to a ProfilePageView: a non-empty list shows a groupCount metric
 * and a lazily created CommunityGroupView page in the view flipper, while an empty list removes
 * both and returns to the MAGAZINES tab.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.section.community.CommunityGroupView
import flipboard.model.Magazine
import flipboard.model.Metric
import io.reactivex.functions.Consumer

internal class MagazineListHandler(private val boardView: ProfilePageView) : Consumer<List<Magazine>> {
    override fun accept(communities: List<Magazine>) {
        val hasCommunities = communities.isNotEmpty()
        if (hasCommunities) {
            boardView.metricBar.addMetric(Metric("groupCount"))
            boardView.metricBar.setMetric("groupCount", communities.size)
            // The group view is created and added to the flipper only once; later non-empty lists
            // just replace its contents.
            if (boardView.groupGridAdapter == null) {
                // Requires the view's context to be a FlipboardActivity, or the cast throws
                // ClassCastException.
                val activity = boardView.context as FlipboardActivity
                boardView.groupGridAdapter = CommunityGroupView(activity)
                val flipper = boardView.viewFlipper
                flipper.addView(boardView.groupGridAdapter?.recyclerView)
            }
            boardView.groupGridAdapter?.setCommunities(communities)
        } else {
            boardView.metricBar.removeMetric("groupCount")
            val flipper = boardView.viewFlipper
            flipper.removeView(boardView.groupGridAdapter?.recyclerView)
            // Clearing the adapter lets a later non-empty list create and add a fresh group view.
            boardView.groupGridAdapter = null
            boardView.selectTab(ProfileTab.MAGAZINES, false)
        }
    }
}
