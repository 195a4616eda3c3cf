/*
 * Runs when the MRAID ad expands: logs the tap-to-expand metric and registers the back-press
 * listener, so Back collapses the ad until CollapseAction removes it.
 */
package flipboard.gui.section.item

import flipboard.activities.FlipboardActivity.OnBackPressedListener
import flipboard.service.AdManager2
import flipboard.util.activity

internal class ExpandAction(private val owner: MraidAdItemView, private val listener: OnBackPressedListener) : () -> Unit {
    override fun invoke() {
        AdManager2.logMetricForAd(owner.item.metricValues?.tap_to_expand, owner.item.flintAd, true, false)
        owner.activity.addOnBackPressedListener(listener)
    }
}
