package flipboard.gui.board

/**
 * Shows the number of magazines in the grid on the metric bar.
 */
internal class MagazineCountUpdater(private val page: ProfilePageView) : (Int) -> Unit {
    override fun invoke(count: Int) {
        page.metricBar.setMetric("magazineCount", count)
    }
}
