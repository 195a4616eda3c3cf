/*
 * When the ad is tapped to expand, this logs the tap-to-expand metric and registers a back-press
 * listener.
 */
package flipboard.gui

import flipboard.activities.FlipboardActivity
import flipboard.service.AdManager2
import flipboard.util.getActivity

internal class TapToExpandAction
constructor(
        private val owner: HomescreenMraidAdView,
        private val listener: FlipboardActivity.OnBackPressedListener) : Function0<Unit> {
    override fun invoke() {
        // Both metric calls here and in collapse pass the flags `true, true`.
        AdManager2.logMetricForAd(owner.contentItem.metricValues?.tap_to_expand, owner.contentItem.flintAd, true, true)
        // This pairs with `CollapseAdAction`, which removes the same listener. While the ad is
        // expanded, back presses go to that listener.
        owner.getActivity().addOnBackPressedListener(listener)
    }
}
