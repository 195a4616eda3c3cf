package flipboard.gui.board

import flipboard.service.FlipboardManager

/**
 * Shows the number of the user's magazines and boards on the metric bar, once the grid dropped a
 * board and counts those left.
 */
internal class MagazineCountUpdater(private val page: ProfilePageView) : (Int) -> Unit {
    override fun invoke(count: Int) {
        page.metricBar.setMetric("magazineCount", FlipboardManager.instance.user.magazines.size + count)
    }
}
