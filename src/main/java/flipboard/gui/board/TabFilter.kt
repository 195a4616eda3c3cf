package flipboard.gui.board

import flipboard.model.Metric

/**
 * Only the metrics that stand for a profile tab can be selected in the metric bar.
 */
internal object TabFilter : (Metric) -> Boolean {
    override fun invoke(metric: Metric): Boolean {
        return ProfileTab.values().any { it.metricType == metric.type }
    }
}
