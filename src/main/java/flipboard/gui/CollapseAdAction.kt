/*
 * When the ad collapses, this logs the collapse metric and unregisters the back-press listener
 * that `TapToExpandAction` added.
 */
package flipboard.gui

import flipboard.activities.FlipboardActivity
import flipboard.service.AdManager2
import flipboard.util.getActivity

internal class CollapseAdAction
constructor(
        private val owner: HomescreenMraidAdView,
        private val listener: FlipboardActivity.OnBackPressedListener) : Function0<Unit> {
    override fun invoke() {
        AdManager2.logMetricForAd(owner.contentItem.metricValues?.collapse, owner.contentItem.flintAd, true, true)
        // This must be the same listener instance that was added on expand, or the removal has
        // nothing to match.
        owner.getActivity().removeOnBackPressedListener(listener)
    }
}
