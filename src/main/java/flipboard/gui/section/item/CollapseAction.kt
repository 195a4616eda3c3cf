/*
 * Runs when the MRAID ad collapses: logs the ad's collapse metric and removes the back-press
 * listener that ExpandAction registered.
 */
package flipboard.gui.section.item

import flipboard.activities.FlipboardActivity.OnBackPressedListener
import flipboard.service.AdManager2
import flipboard.util.activity

internal class CollapseAction(private val owner: MraidAdItemView, private val listener: OnBackPressedListener) : () -> Unit {
    override fun invoke() {
        AdManager2.logMetricForAd(owner.item.metricValues?.collapse, owner.item.flintAd, true, false)
        owner.activity.removeOnBackPressedListener(listener)
    }
}
